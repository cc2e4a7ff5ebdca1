/*
 * Sends push messages and opened notifications through JPushInterface to the app and checks what
 * the user is shown. supplyPost registers, logs in and sets up a company through the API, keeping
 * the token for more posts. extra builds the extras JSON whose nested parameter_json names the
 * post. The foreground test expects a leave-message dialog, the background test marks the process
 * cached and expects one notification per post, and the opened test expects either the web push
 * page or the screen named in function_name.
 */
package com.zenlelix.supplychain.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.util.DataUtil;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.home.GoodsDetailFrag;
import com.zenlelix.supplychain.ui.main.MainActivity;
import com.zenlelix.supplychain.ui.weight.LeaveMsgDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** J39: pushes delivered by the push stand-in to push/MyReceiver, in the foreground, the background and opened. */
public class PushTest extends JobTest {

    /**
     * The Robolectric application, used as the context for every delivery, started intent and
     * system service lookup in this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by supplyPost() and reused by supplyPost(title), so supplyPost() has to run before any
     * supplyPost(title).
     */
    private String token;

    /** A supply post "鸡翅" of a new company on the server; its id. */
    private String supplyPost() throws Exception {
        // Registers with the code registerCode gives for this phone, logs in to take the user
        // token, and saves a company profile before the first post.
        api("register", "user_phone", "13800000009", "phone_captcha", registerCode("13800000009"), "user_password", "123456", "user_com_passwd", "123456", "class_id_str", "11");
        token = (String) ((Map<String, Object>) api("login", "user_phone", "13800000009", "user_password", "123456").get("result")).get("user_token");
        api("userSave", "user_token", token, "company_name", "冻品公司", "company_contacts_user", "张三", "company_contacts_phone", "13800000009", "region_id", "110101", "region_value", "北京市 东城区");
        return supplyPost("鸡翅");
    }

    /** Another supply post of that company; its id. */
    @SuppressWarnings("unchecked")
    private String supplyPost(String title) throws Exception {
        // Posts under class 111 at price 20 and quantity 1000. The post_id in the response is the
        // id the pushes carry.
        return (String) ((Map<String, Object>) api("postSupply", "user_token", token, "class_id", "111", "post_title", title, "supply_price", "20", "post_num", "1000").get("result")).get("post_id");
    }

    private static String extra(String id) {
        // parameter_json is itself a JSON string inside the extras, hence the double escaping. For
        // id 7 the result is {"parameter_json":"{\"s_type\":\"1\",\"s_post_id\":\"7\"}"}.
        return "{\"parameter_json\":\"{\\\"s_type\\\":\\\"1\\\",\\\"s_post_id\\\":\\\"" + id + "\\\"}\"}";
    }

    /** Waits until the activity shows the post "鸡翅". */
    private void showsPost(Activity activity) throws Exception {
        showsPost(activity, "鸡翅");
    }

    /** Waits until the activity shows the post's title. */
    private void showsPost(final Activity activity, final String name) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                TextView title = (TextView) activity.findViewById(R.id.tv_goods_detail_title);
                // endsWith lets the title carry text before the post name. A null view means the
                // detail layout is not there yet, and the poll just returns false.
                return title != null && title.getText().toString().endsWith(name);
            }
        });
    }

    @Test
    public void foregroundMessageOpensLeaveMessageDialogThenThePost() throws Exception {
        String id = supplyPost();
        Activity main = start(new Intent(app, MainActivity.class));
        // With MainActivity running, the message must be accepted and show a LeaveMsgDialog that
        // holds the new-message text.
        assertTrue(JPushInterface.deliverMessage(app, "新留言", "有人给您留言了", extra(id)));
        idle();
        LeaveMsgDialog dialog = (LeaveMsgDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "您的帖子有新的留言") != null);
        // A later message's dialog opens that message's post.
        dialog.findViewById(R.id.iv_dismiss).performClick();
        String other = supplyPost("鸭脖");
        assertTrue(JPushInterface.deliverMessage(app, "新留言", "有人给您留言了", extra(other)));
        idle();
        dialog = (LeaveMsgDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), "查看留言");
        Activity detail = next(main);
        showsPost(detail, "鸭脖");
        screenshot(detail, "j39-message-post");
    }

    @Test
    public void backgroundMessageShowsNotificationThatOpensThePost() throws Exception {
        String id = supplyPost();
        // Reports the app's only running process as cached, so the two messages below are expected
        // as notifications rather than dialogs.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        JPushInterface.deliverMessage(app, "新留言", "有人给您留言了", extra(id));
        String other = supplyPost("鸭脖");
        JPushInterface.deliverMessage(app, "新留言", "有人给您留言了", extra(other));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages give two notifications, each under the id DataUtil.toNotificationId derives
        // from its post id, so one post's notification does not replace the other's.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getNotification(DataUtil.toNotificationId(id));
        assertEquals("有人给您留言了", shadowOf(notification).getContentText().toString());
        // Each notification's saved content intent is started directly and must open its own post.
        showsPost(start(shadowOf(notification.contentIntent).getSavedIntent()));
        showsPost(start(shadowOf(shadowOf(nm).getNotification(DataUtil.toNotificationId(other)).contentIntent).getSavedIntent()), "鸭脖");
    }

    @Test
    public void openedNotificationShowsWebPushOrTheNamedScreen() throws Exception {
        // push_type 1 with a send_id opens the web push page. Its HTML arrives through
        // loadDataWithBaseURL, whose data is polled until it contains the supply text.
        JPushInterface.deliverNotificationOpened(app, "行情通知", "{\"push_type\":\"1\",\"send_id\":\"1\"}");
        idle();
        final Activity web = start(shadowOf(app).getNextStartedActivity());
        final PushWebBrowseFrag frag = (PushWebBrowseFrag) shown(web);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                String html = shadowOf(frag.getWebContainer().getWebView()).getLastLoadDataWithBaseURL() == null ? null
                        : shadowOf(frag.getWebContainer().getWebView()).getLastLoadDataWithBaseURL().data;
                return html != null && html.contains("新的供应信息");
            }
        });
        String id = supplyPost();
        // push_type 2 names the screen in function_name and passes its arguments in
        // parameter_json. The started activity must show GoodsDetailFrag for this post.
        JPushInterface.deliverNotificationOpened(app, "新供应", "{\"push_type\":\"2\",\"function_name\":\"home.GoodsDetailFrag\","
                + "\"parameter_json\":\"{\\\"s_type\\\":\\\"1\\\",\\\"s_post_id\\\":\\\"" + id + "\\\"}\"}");
        idle();
        Activity detail = start(shadowOf(app).getNextStartedActivity());
        assertTrue(shown(detail) instanceof GoodsDetailFrag);
        showsPost(detail);
    }
}
