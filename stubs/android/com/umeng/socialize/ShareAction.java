// Stand-in for UMeng share (com.umeng.socialize.ShareAction): open() shows a plain share board dialog; share() reports the result to the callback with the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * No app switch, no network. The board is an AlertDialog listing the platforms; a test taps an
 * item (button key "umeng_sharebutton_" + platform name in lower case). share() calls back
 * onStart then, on the main looper, onResult, or onError when the platform has no
 * PlatformConfig keys.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String content;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content = String.valueOf(web);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        platform = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** Shows the share board. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++)
            names[i] = displayList[i].name();
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA media = displayList[which];
                if (boardListener != null)
                    boardListener.onclick(new SnsPlatform("umeng_sharebutton_" + media.name().toLowerCase()), media);
                else
                    setPlatform(media).share();
            }
        }).show();
    }

    /** Shares the content to the platform. */
    public void share() {
        final SHARE_MEDIA media = platform;
        final UMShareListener listener = callback;
        if (Config.DEBUG)
            Log.d("UMShare", "share to " + media + ": " + content);
        if (listener == null)
            return;
        listener.onStart(media);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (PlatformConfig.isConfigured(media))
                    listener.onResult(media);
                else
                    listener.onError(media, new IllegalStateException(media + " keys not set"));
            }
        });
    }
}
