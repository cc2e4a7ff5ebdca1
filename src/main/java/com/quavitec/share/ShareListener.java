/*
 * Turns share SDK callbacks into toasts labelled by mediaLabel. Success and failure toasts are
 * suppressed for a fixed set of platforms (MORE, SMS, EMAIL and others), and a WEIXIN_FAVORITE
 * result gets its own favourite message. Failures also log the error message through Logger, and a
 * cancellation shows a toast for every platform.
 */
package com.quavitec.share;

import com.quavitec.common.ToastUtil;
import com.quavitec.log.Logger;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * <p>
 *     分享结果监听器
 * </p>
 */
class ShareListener implements UMShareListener {

	@Override
	public void onStart(SHARE_MEDIA share_media) {
	}

	@Override
	public void onResult(SHARE_MEDIA share_media) {
		// Matched by constant name rather than by identity.
		if (share_media.name().equals("WEIXIN_FAVORITE")) {
			ToastUtil.show(mediaLabel(share_media) + " 收藏成功啦!");
		} else {
			// Example: a WEIXIN result shows a toast with the WeChat-friend label, while an SMS
			// result shows nothing.
			if(share_media!=SHARE_MEDIA.MORE&&share_media!=SHARE_MEDIA.SMS
				&&share_media!=SHARE_MEDIA.EMAIL&&share_media!=SHARE_MEDIA.FLICKR
				&&share_media!=SHARE_MEDIA.FOURSQUARE&&share_media!=SHARE_MEDIA.TUMBLR
				&&share_media!=SHARE_MEDIA.POCKET&&share_media!=SHARE_MEDIA.PINTEREST

				&&share_media!=SHARE_MEDIA.INSTAGRAM&&share_media!=SHARE_MEDIA.GOOGLEPLUS
				&&share_media!=SHARE_MEDIA.YNOTE&&share_media!=SHARE_MEDIA.EVERNOTE){
				ToastUtil.show(mediaLabel(share_media) + " 分享成功啦!");
			}


		}
	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {

		if(share_media!=SHARE_MEDIA.MORE&&share_media!=SHARE_MEDIA.SMS
				&&share_media!=SHARE_MEDIA.EMAIL&&share_media!=SHARE_MEDIA.FLICKR
				&&share_media!=SHARE_MEDIA.FOURSQUARE&&share_media!=SHARE_MEDIA.TUMBLR
				&&share_media!=SHARE_MEDIA.POCKET&&share_media!=SHARE_MEDIA.PINTEREST
				&&share_media!=SHARE_MEDIA.INSTAGRAM&&share_media!=SHARE_MEDIA.GOOGLEPLUS
				&&share_media!=SHARE_MEDIA.YNOTE&&share_media!=SHARE_MEDIA.EVERNOTE){
			ToastUtil.show(mediaLabel(share_media) + " 分享失败啦!");
			// The message reaches the log only in debug builds, because Logger checks the debug
			// flag.
			if (throwable != null) {
				Logger.debug(throwable.getMessage());
			}
		}


	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {
		ToastUtil.show(mediaLabel(share_media) + " 已取消分享!");
	}

	private String mediaLabel(SHARE_MEDIA media) {
		switch (media) {
		case QQ:
			return "QQ";
		case QZONE:
			return "QQ空间";
		case WEIXIN:
			return "微信好友";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		// Any platform outside the four used by ShareHelper gets the unknown label.
		default:
			return "未知";
		}
	}
}
