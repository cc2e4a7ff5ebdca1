/*
 * Handles broadcasts from the push SDK, choosing a branch by the intent action in onReceive. Most
 * actions are only logged. An opened notification starts NotifyActivity with the full extras
 * bundle, and a custom message goes through handleCustomMessage. That method digs s_type and
 * s_post_id out of a JSON string nested inside the EXTRA JSON. It then either posts an EventBus
 * event when the app is in front, or builds a local notification through showNotification.
 */
package com.zenlelix.supplychain.ui.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quavitec.util.DataUtil;
import com.quavitec.util.JsonUtil;
import com.quavitec.common.EmptyCheck;
import com.quavitec.event.EventMessage;
import com.quavitec.log.Logger;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.NotifyActivity;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.home.ShoppingAct;
import com.zenlelix.supplychain.ui.util.AppStateUtils;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Assigned at the start of every onReceive, before any branch runs, so showNotification, which
     * is only reached from there, always finds it set.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any exception thrown below is caught and logged, for example when
        // getExtras() returns null. Handling then stops at the failing step.
        try {

            Bundle bundle = intent.getExtras();
            // The extras dump is built before the action is checked, so it runs for every
            // broadcast, including those that end in the unhandled branch.
            Logger.debug("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.debug("[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.debug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.debug("[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.debug("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.debug("[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                Intent notifyIntent = new Intent(context, NotifyActivity.class);
                // Starting an activity from a receiver's context, which is not an Activity, needs
                // FLAG_ACTIVITY_NEW_TASK.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The whole extras bundle is forwarded under push_data, so NotifyActivity sees the
                // same keys logged above.
                notifyIntent.putExtra("push_data", bundle);
                context.startActivity(notifyIntent);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Read from the intent itself rather than the bundle, and false when the extra is
                // absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.info("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.debug("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Logger.error("[MyReceiver] onReceive failed for " + intent.getAction() + ": " + e);
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per extra. Each value is read with its key's own
        // type, int for the notification id and boolean for the connection flag, because getString
        // on those keys would give null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA string logs a warning and adds no line for that key.
                // The loop goes on with the remaining keys.
                if (EmptyCheck.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.warn("This message has no Extra data");
                    continue;
                }

                try {
                    // EXTRA is expanded into one line per top-level JSON key, each prefixed with
                    // the EXTRA key. For example, {"a":1,"b":"x"} adds "value: [a - 1]" and
                    // "value: [b - x]". A parse error logs and drops only these lines.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.error("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void handleCustomMessage(Context context, Bundle bundle) {
        // The payload is JSON two levels deep: EXTRA parses to a map whose parameter_json value is
        // itself a JSON string, parsed again. For example,
        // {"parameter_json":"{\"s_type\":\"2\",\"s_post_id\":\"15\"}"} gives sType "2" and sPostId
        // "15".
        String title = bundle.getString("cn.jpush.android.TITLE");
        String content = bundle.getString("cn.jpush.android.MESSAGE");
        String extraStr = DataUtil.toStr(bundle.get("cn.jpush.android.EXTRA"));
        Map<String, Object> extraMap = JsonUtil.parseMap(extraStr);
        String parameterJson = DataUtil.toStr(extraMap.get("parameter_json"));
        Map<String, Object> parameters = JsonUtil.parseMap(parameterJson);

        String sType = DataUtil.toStr(parameters.get("s_type"));
        String sPostId = DataUtil.toStr(parameters.get("s_post_id"));

        // Each custom message leads to exactly one of two outcomes. In the foreground an event
        // with code 800005 carries the type and id to the open screens and no notification is
        // shown. In the background or on the lock screen a system notification is shown instead.
        boolean isBackgroundOrLocked = AppStateUtils.isBackgroundOrLocked(context);
        if (!isBackgroundOrLocked) {
            EventMessage eventMessage = EventMessage.create("event_receive_post_msg", 800005, sType, sPostId);
            EventBus.getDefault().post(eventMessage);
        } else {
            showNotification(context, title, content, sType, sPostId);
        }

    }


    private void showNotification(Context context, String title, String content, String sType, String sPostId) {
        // Tapping the notification opens ShoppingAct with extras that tell it to jump to
        // GoodsDetailFrag for this post, marked as coming from own_msg.
        Intent notifyIntent = new Intent(context, ShoppingAct.class);
        notifyIntent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
        notifyIntent.putExtra("ultimate_jump_class", GoodsDetailFrag.class);
        notifyIntent.putExtra("s_type", sType);
        notifyIntent.putExtra("s_post_id", sPostId);
        notifyIntent.putExtra("s_from", "own_msg");
        // The same number serves as the PendingIntent request code and the notification id. A
        // later message whose post id maps to the same number replaces the earlier notification,
        // and FLAG_UPDATE_CURRENT swaps in its extras.
        int notificationId = DataUtil.toNotificationId(sPostId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 (the manifest's targetSdkVersion 26) a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        // The channel id "push" must match the channel created just above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setSmallIcon(R.drawable.ic_logo)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, builder.build());
    }
}
