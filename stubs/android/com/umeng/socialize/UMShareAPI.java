// Stand-in for UMeng's QQ/WeChat sign-in (com.umeng.socialize.UMShareAPI): answers with the profile set in system properties umeng.profile.<PLATFORM>.<key>.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * No app switch, no network. A test signs a user in by setting system properties such as
 * umeng.profile.QQ.openid, umeng.profile.QQ.accessToken, umeng.profile.QQ.profile_image_url
 * (WEIXIN likewise); getPlatformInfo then answers onComplete with those keys. With no property
 * for the platform the user "cancels"; a platform without PlatformConfig keys fails (onError).
 * Answers come on the main looper after onStart.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null)
            instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /** Signs in and reads the user's profile. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        final Map<String, String> profile = new HashMap<>();
        String prefix = "umeng.profile." + media.name() + ".";
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix))
                profile.put(key.substring(prefix.length()), System.getProperty(key));
        }
        listener.onStart(media);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PlatformConfig.isConfigured(media))
                    listener.onError(media, 2, new IllegalStateException(media + " keys not set"));
                else if (profile.isEmpty())
                    listener.onCancel(media, 2);
                else
                    listener.onComplete(media, 2, profile);
            }
        });
    }

    /** Forgets the sign-in. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        listener.onStart(media);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(media, 1, new HashMap<String, String>());
            }
        });
    }

    /** The platform apps' answers come here in the real service; the stand-in has none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
