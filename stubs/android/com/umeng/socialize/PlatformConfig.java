// Stand-in for UMeng share's PlatformConfig: the QQ and WeChat app keys; a platform without keys fails to share or sign in.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    private static String qqAppId;
    private static String weixinAppId;

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    /** Whether the platform's keys are set (platforms of other vendors need none). */
    static boolean isConfigured(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
            case QZONE:
                return qqAppId != null && qqAppId.length() > 0;
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return weixinAppId != null && weixinAppId.length() > 0;
            default:
                return true;
        }
    }
}
