/*
 * Application-wide setup: sets the API base URL and registers the login activity, then initialises
 * the Umeng share API and JPush with debug mode on. TCAgent analytics are enabled only outside
 * debug builds, and the shared image loader is configured. Last, the share platform keys are
 * applied, while attachBaseContext installs MultiDex.
 */
package com.zenlelix.supplychain.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.support.v4.content.res.ResourcesCompat;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TCAgent;
import com.quavitec.bzframeworkimageloader.ImageLoader2;
import com.quavitec.bzframeworkimageloader.ImageLoader2.ImageLoaderOptions;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.common.BaseApplication;
import com.quavitec.common.ManifestMeta;
import com.quavitec.share.ShareConfig;
import com.umeng.socialize.UMShareAPI;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.loginAndRegister.LoginActivity;

public final class Application extends BaseApplication {

	@Override
	protected void setup() {

		// Set first, so that every ApiUrls.buildUrl call made afterwards uses the manifest's
		// base_url.
		ApiUrls.baseUrl = ManifestMeta.getMetaString(this, "base_url");
		ClassHolder.setRegisteredClass(LoginActivity.class);
		UMShareAPI.get(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		if(!BaseApplication.isDebug()) {
			TCAgent.init(this, ManifestMeta.getMetaString(getInstance(), "TD_APP_ID"), ManifestMeta.getMetaString(getInstance(), "TD_CHANNEL_ID"));
			TCAgent.setReportUncaughtExceptions(true);
		}

		ImageLoaderOptions options = new ImageLoaderOptions();
        // One drawable serves as both the placeholder and the error image.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_image_square, getTheme());
        options.setPlaceholder(drawable);
        options.setErrorDrawable(drawable);
        ImageLoader2.getInstance().init(options);

		ShareConfig.init();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must come after super.attachBaseContext, which supplies the context that MultiDex
		// installs into.
		MultiDex.install(this);
	}

}
