/*
 * Drives what a logged-in user does on a post's detail screen: call, favourite, leave and delete
 * messages, and rate. It checks each step against both the screen and the server's tables. Posts
 * come from `PostJobTest.post` and are opened with `openPost`. The private helpers confirm the
 * latest dialog, wait for a view's visibility, log in with a completed company profile, and send a
 * message and wait until it lists. The server answers asynchronously, so each step is followed by
 * a `waitUntil` rather than checked at once.
 */
package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J13-J16: what a logged-in user does on a post: call, favourite, leave messages, rate. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class PostActionsTest extends PostJobTest {

    /** Clicks the positive button of the dialog shown last. */
    private void confirm() {
        // This clicks the latest dialog, so it must be called only after the dialog has opened;
        // `idle` then runs what the click queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
    }

    private void waitFor(final Activity act, final int id, final int visibility) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not exist yet, so the null check lets the poll go on until it is
                // inflated.
                return act.findViewById(id) != null && act.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    @Test
    public void callLogsTheCallThenDials() throws Exception {
        String id = post(user("13900000001", "冻品公司"), "", "1", "鸡翅", "20");
        login("13900000009");
        Activity act = openPost("1", id);
        act.findViewById(R.id.lin_goods_detail_call).performClick();
        idle();
        // Confirming the call dialog both starts a dial intent for the poster's phone and logs the
        // call; the log row is awaited because it is written asynchronously.
        confirm();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("call_log").all().size() == 1;
            }
        });
        assertEquals("13900000001", server.store().table("call_log").all().get(0).get("phone_number"));
    }

    @Test
    public void favouriteUnfavouriteThenDeleteFromTheList() throws Exception {
        String id = post(user("13900000001", "冻品公司"), "", "1", "鸡翅", "20");
        Activity main = login("13900000009");
        // favourite, unfavourite and favourite again, each on the screen as the server then shows it
        for (int i = 0; i < 3; i++) {
            Activity act = openPost("1", id);
            act.findViewById(R.id.lin_goods_detail_collection).performClick();
            waitFor(act, i == 1 ? R.id.tv_goods_detail_cillect : R.id.tv_goods_detail_collect_selected, View.VISIBLE);
            assertEquals(i == 1 ? 0 : 1, server.store().table("favorite").all().size());
        }
        main.findViewById(R.id.rl_mine).performClick();
        idle();
        main.findViewById(R.id.lin_own_collect).performClick();
        final Activity list = next(main);
        // The favourites list labels a row by its category path plus title, "禽类-鸡-鸡翅-鸡翅".
        waitFor(list, R.id.tv_failure_supply_goods_name, View.VISIBLE);
        assertEquals("禽类-鸡-鸡翅-鸡翅", text(list, R.id.tv_failure_supply_goods_name));
        screenshot(list, "j14-favourites");
        ((Toolbar) list.findViewById(R.id.bz_flexible_bar)).getMenu().performIdentifierAction(1, 0);
        list.findViewById(R.id.lin_collection_selected).performClick();
        list.findViewById(R.id.lin_collection_delete).performClick();
        idle();
        confirm();
        // The poll requires both the server's favourite table to be empty and the row view to be
        // gone from the list.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("favorite").all().isEmpty() && list.findViewById(R.id.tv_failure_supply_goods_name) == null;
            }
        });
    }

    /** Logs in PHONE through the login screen and completes his company profile on the server. */
    private void loginComplete(String phone) throws Exception {
        login(phone);
        // The token is read from the "app_info" preferences that the login screen wrote; if none
        // is stored, an empty token is sent.
        api("userSave", "user_token", RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).getString("s_user_token", ""),
                "company_name", "我的公司", "company_contacts_user", "李四", "company_contacts_phone", phone, "region_value", "上海市 徐汇区");
    }

    /** Types the message, sends it and waits until the list shows it. */
    private void send(final Activity act, final String body) throws Exception {
        ((TextView) act.findViewById(R.id.et_message_body)).setText(body);
        // The poll waits for the body text to appear in the message list, which happens only after
        // the server has accepted the message and the list has reloaded.
        act.findViewById(R.id.btn_goods_detail_leave).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(act.findViewById(R.id.ultimate_recycler_view), body) != null;
            }
        });
    }

    @Test
    public void leaveReplyToAndDeleteMessages() throws Exception {
        String id = post(user("13900000001", "冻品公司"), "", "1", "鸡翅", "20");
        // Another user leaves the first message, so after this user's message the counter reads
        // "留言（2）".
        api("addPostMessage", "user_token", user("13900000002", "买家公司"), "post_id", id, "message_body", "还有货吗");
        loginComplete("13900000009");
        final Activity act = openPost("1", id);
        waitForText(act, "还有货吗");
        act.findViewById(R.id.lin_goods_detail_leave).performClick();
        waitFor(act, R.id.lin_goods_detail_leave_mes, View.VISIBLE);
        send(act, "我要十吨");
        assertEquals("留言（2）", text(act, R.id.tv_msg_num));
        // Tapping the other user's message makes it the reply target, so the next send is shown
        // with the "回复@买家公司:" prefix.
        tap(act.findViewById(R.id.ultimate_recycler_view), "还有货吗");
        send(act, "今天发货");
        assertEquals("回复@买家公司:今天发货", String.valueOf(findText(act.findViewById(R.id.ultimate_recycler_view), "今天发货").getText()));
        screenshot(act, "j15-messages");

        View mine = findText(act.findViewById(R.id.ultimate_recycler_view), "我要十吨");
        // The loop climbs from the text to the nearest long-clickable ancestor, the row that opens
        // the delete dialog.
        while (!mine.isLongClickable())
            mine = (View) mine.getParent();
        // The current latest dialog is remembered, so the poll can tell when the long click has
        // opened a new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        mine.performLongClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(act, R.id.tv_msg_num).equals("留言（1）");
            }
        });
        // Deleting "我要十吨" leaves two rows: the first message and the reply, whose
        // `parent_message_id` is "1", the first message's id.
        assertEquals(2, server.store().table("message").all().size());
        assertEquals("1", server.store().table("message").all().get(1).get("parent_message_id"));

        // After a reply, the leave button posts a new top-level message, not another reply.
        act.findViewById(R.id.lin_goods_detail_leave).performClick();
        waitFor(act, R.id.lin_goods_detail_leave_mes, View.VISIBLE);
        send(act, "再问一下");
        // The new message's `parent_message_id` is "0", so the reply target did not carry over.
        assertEquals("0", server.store().table("message").all().get(2).get("parent_message_id"));
    }

    @Test
    public void rateThePostThenSeeTheRating() throws Exception {
        String id = post(user("13900000001", "冻品公司"), "", "1", "鸡翅", "20");
        loginComplete("13900000009");
        final Activity act = openPost("1", id);
        act.findViewById(R.id.lin_goods_detail_evaluation).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The poll also requires the shop bar's rating listener, so the ratings are set
                // only once the page is ready for them.
                return shown(act) instanceof PostEvaluateFrag
                        && ((RatingBar) shown(act).getView().findViewById(R.id.rb_eva_shop)).getOnRatingBarChangeListener() != null;
            }
        });
        View page = shown(act).getView();
        ((RatingBar) page.findViewById(R.id.rb_eva_goods)).setRating(4);
        ((RatingBar) page.findViewById(R.id.rb_eva_shop)).setRating(5);
        ((RatingBar) page.findViewById(R.id.rb_eva_price)).setRating(3);
        ((Toolbar) page.findViewById(R.id.bz_flexible_bar)).getMenu().performIdentifierAction(1, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(act) instanceof GoodsDetailFrag;
            }
        });
        // The shop rating of 5 is stored as the string "5.0".
        assertEquals("5.0", server.store().table("evaluate").all().get(0).get("store_evaluate_star"));

        act.findViewById(R.id.lin_goods_detail_evaluation).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Opened again, the rating page shows read-only indicator bars holding the goods
                // rating 4 that was given.
                return shown(act) instanceof PostEvaluateFrag
                        && ((RatingBar) shown(act).getView().findViewById(R.id.rb_eva_goods)).isIndicator();
            }
        });
        screenshot(act, "j16-rating");
        assertEquals(4f, ((RatingBar) shown(act).getView().findViewById(R.id.rb_eva_goods)).getRating(), 0);
    }
}
