/*
 * Configures the Umeng share SDK at startup. Its debug output follows the app's debug flag, and
 * the SDK is bound to the application. QQ and WeChat keys are read from manifest meta-data and
 * registered through the inherited PlatformConfig setters.
 */
package com.quavitec.share;

import com.quavitec.common.BaseApplication;
import com.quavitec.common.ManifestMeta;
import com.quavitec.util.DataUtil;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

public class ShareConfig extends PlatformConfig {

    public static void init() {

        // 友盟分享
        Config.DEBUG = BaseApplication.isDebug();
        QueuedWork.isUseThreadPool = false;
        final BaseApplication app = BaseApplication.getInstance();
        UMShareAPI.get(app);
        // Read as a raw object and converted, because a purely numeric meta-data value is stored
        // as a number rather than a string.
        Object qqAppId = ManifestMeta.getMetaObject(app, "BZ_SHARE_QQ_APP_ID");
        setQQZone(DataUtil.asString(qqAppId), ManifestMeta.getMetaString(app, "BZ_SHARE_QQ_APP_KEY"));
        setWeixin(ManifestMeta.getMetaString(app, "BZ_SHARE_WECHAT_APP_ID"), ManifestMeta.getMetaString(app, "BZ_SHARE_WECHAT_APP_SECRET"));
    }
}
