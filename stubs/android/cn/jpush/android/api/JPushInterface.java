// Stand-in for the JPush service (cn.jpush.android.api.JPushInterface): keeps debug/init/alias/stopped state in memory; a test delivers pushes with deliverMessage / deliverNotificationOpened.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * No network. Test entry points: deliverMessage(context, title, message, extraJson) and
 * deliverNotificationOpened(context, alert, extraJson) broadcast to the app's push receiver the
 * intents the service sends (actions and extras below, category = package name); nothing is
 * delivered before init or while the push is stopped.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    private static boolean initialized;
    private static boolean stopped;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Test entry: a custom message arrives; false when not delivered (not initialised or stopped). */
    public static boolean deliverMessage(Context context, String title, String message, String extraJson) {
        return send(context, new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extraJson));
    }

    /** Test entry: the user opens a notification; false when not delivered. */
    public static boolean deliverNotificationOpened(Context context, String alert, String extraJson) {
        return send(context, new Intent(ACTION_NOTIFICATION_OPENED).putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_EXTRA, extraJson));
    }

    private static boolean send(Context context, Intent intent) {
        if (!initialized || stopped)
            return false;
        if (debugMode)
            android.util.Log.d("JPush", "deliver " + intent.getAction());
        intent.setPackage(context.getPackageName()).addCategory(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
