/*
 * Checks the browsing history screen and its clear flow. A poster publishes a supply post. A
 * second user views it and searches a word through the API, and the history screen opened from
 * home must list both. The toolbar menu is then driven through a cancelled clear and an edit mode
 * with nothing picked. A confirmed clear follows, after which the server's history table is empty,
 * the post row leaves the screen and the keyword table still holds one row. `toolbar` walks the
 * view tree to find the visible title bar whose menu these steps use.
 */
package com.zenlelix.supplychain.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** J9: the posts a user viewed and the words he searched, listed and cleared. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseHistoryTest extends JobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void browsingHistoryListsViewedPostsAndClears() throws Exception {
        String poster = user("13900000001", "冻品一号公司");
        // The title "冻鸡翅甲" is the text later looked for on the history screen.
        String id = (String) ((Map<String, Object>) api("postSupply", "user_token", poster, "class_id", "111", "post_title", "冻鸡翅甲",
                "supply_price", "20", "post_num", "100", "region_id", "110101").get("result")).get("post_id");
        Activity main = login("13900000002");
        // The viewer opens the post and searches, as the detail and search screens ask the server.
        String viewer = (String) ((Map<String, Object>) api("login", "user_phone", "13900000002", "user_password", "123456").get("result")).get("user_token");
        api("supplyBody", "user_token", viewer, "post_id", id);
        api("search", "user_token", viewer, "keywords", "鸭掌", "search_type", "1", "page", "1");
        main.findViewById(R.id.iv_history).performClick();
        final Activity history = next(main);
        waitForText(history, "冻鸡翅甲");
        waitForText(history, "鸭掌");
        screenshot(history, "j9-history");
        // Clear, then cancel: no row is picked, so the edit bar's delete only says so.
        Toolbar bar = toolbar(history.getWindow().getDecorView());
        // Menu item 1 is the clear action; it opens a confirmation dialog, and pressing its
        // negative button leaves the rows alone.
        bar.getMenu().performIdentifierAction(1, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // Menu item 2 switches on the edit bar. With no row picked, its delete button only shows
        // the "nothing chosen" dialog, which the positive button dismisses.
        bar.getMenu().performIdentifierAction(2, 0);
        idle();
        history.findViewById(R.id.lin_own_delete_history).performClick();
        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您还没有选择要删除的信息");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Item 2 is performed a second time to undo the edit bar before the real clear.
        bar.getMenu().performIdentifierAction(2, 0);
        idle();
        // Clear: the menu asks, then the server forgets the rows.
        toolbar(history.getWindow().getDecorView()).getMenu().performIdentifierAction(1, 0);
        // A one-element array lets the anonymous callable hand back the dialog it finds.
        final Dialog[] confirm = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll keeps the last shown `CommonDialog`, so earlier dialogs that are no
                // longer showing are skipped.
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d instanceof CommonDialog && d.isShowing())
                        confirm[0] = d;
                return confirm[0] != null;
            }
        });
        confirm[0].findViewById(R.id.btn_positive).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The server is checked first. Only after its history table is empty does the test
                // wait for the screen to drop the post row.
                return server.store().table("history").all().isEmpty();
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(history.getWindow().getDecorView(), "冻鸡翅甲") == null;
            }
        });
        // The keyword table still holds one row after the clear.
        assertEquals(1, server.store().table("keyword").all().size());
    }

    /** The screen's title bar, whose menu the user taps. */
    static Toolbar toolbar(View v) {
        // The search is depth-first. A toolbar that is not shown is skipped, and `null` comes back
        // when no visible toolbar exists anywhere under the view.
        if (v instanceof Toolbar && v.isShown())
            return (Toolbar) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null)
                    return t;
            }
        return null;
    }
}
