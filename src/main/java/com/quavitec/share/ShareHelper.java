/*
 * Opens the share board for a set of ShareItem entries and shares a web link when a platform is
 * tapped. share maps each item's SharePlatform to a SHARE_MEDIA for the board's display list. The
 * board callback maps the tapped SHARE_MEDIA back to the matching items and builds a UMWeb with
 * title, description and thumbnail. It then sends that UMWeb with a ShareListener that reports the
 * outcome.
 */
package com.quavitec.share;

import android.app.Activity;

import com.quavitec.common.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具
 */
public class ShareHelper {


    /**
     * Built with either a thumbnail resource id or a thumbnail URL. thumbResId stays -1 for the
     * URL form, and share uses that to pick the source.
     */
    public static class ShareItem {

        private SharePlatform platform;
        private String url;
        private String title;
        private String description;
        private String thumbUrl;
        private int thumbResId = -1;

        /**
         * Resource-id form; passing -1 here would make share take the URL branch with a null
         * thumbUrl.
         */
        public ShareItem(SharePlatform platform, String url, String title, String description, int thumbResId) {
            this.platform = platform;
            this.url = url;
            this.title = title;
            this.description = description;
            this.thumbResId = thumbResId;
        }

        public ShareItem(SharePlatform platform, String url, String title, String description, String thumbUrl) {
            this.platform = platform;
            this.url = url;
            this.title = title;
            this.description = description;
            this.thumbUrl = thumbUrl;
        }
    }

    public enum SharePlatform {
        QQ,                  // 腾讯QQ分享
        QZONE,               // QQ空间分享
        WECHAT,              // 微信好友分享
        WECHAT_MOMENTS;      // 微信朋友圈

        /**
         * share compares the tapped platform against this value, so each SharePlatform must map
         * to a distinct SHARE_MEDIA.
         */
        private SHARE_MEDIA toShareMedia() {
            switch (this) {
                case QQ:
                    return SHARE_MEDIA.QQ;
                case QZONE:
                    return SHARE_MEDIA.QZONE;
                case WECHAT:
                    return SHARE_MEDIA.WEIXIN;
                case WECHAT_MOMENTS:
                    return SHARE_MEDIA.WEIXIN_CIRCLE;
                // Reachable only if a constant is added without a case here; that item would then
                // put null into the display list.
                default:
                    return null;
            }
        }
    }


    /**
     * 打开分享面板，点击平台后分享对应条目的网页链接
     */
    public static void share(Activity activity, ShareItem... items) {

        // One board entry per item, in argument order; two items on the same platform add that
        // platform twice.
        List<SHARE_MEDIA> displayList = new ArrayList<>();
        for (ShareItem item : items) {
            displayList.add(item.platform.toShareMedia());
        }
        SHARE_MEDIA[] array = displayList.toArray(new SHARE_MEDIA[0]);
        new ShareAction(activity).setDisplayList(array)

            .setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {

                    // The copy and copy-URL buttons are recognised by their label key and only
                    // show a toast.
                    if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                        ToastUtil.show("复制文本按钮");
                    } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                        ToastUtil.show("复制链接按钮");
                    } else if(platform == SHARE_MEDIA.SMS){

                        // SMS shares a fixed text instead of any item's link.
                        new ShareAction(activity)
                                .withText("来自分享面板标题")
                                .setPlatform(platform)
                                .setCallback(new ShareListener())
                                .share();
                    } else {

                        // Every item whose platform equals the tapped one starts its own share, so
                        // two items on one platform trigger two shares.
                        for (ShareItem item : items) {
                            // Identity comparison works because both sides are enum constants.
                            if (item.platform.toShareMedia() == platform) {

                                UMWeb web = new UMWeb(item.url);
                                web.setTitle(item.title);
                                web.setDescription(item.description);
                                if (item.thumbResId == -1) {
                                    web.setThumb(new UMImage(activity, item.thumbUrl));
                                } else {
                                    web.setThumb(new UMImage(activity, item.thumbResId));
                                }

                                // A fresh ShareAction for each share, separate from the one that
                                // opened the board; ShareListener shows a toast with the result.
                                new ShareAction(activity)
                                        .withMedia(web)
                                        .setPlatform(platform)
                                        .setCallback(new ShareListener())
                                        .share();
                            }
                        }
                    }
                }
            }).open();
    }
}
