/*
 * Drives the logistics screens: releasing a logistics need through the board's release form, then
 * editing, opening, sharing and deleting the user's own posts. The release form's region, vehicle
 * and size choices are made in dialogs whose lists load asynchronously. pick waits for a row to be
 * laid out and taps it, and tap spaces clicks apart in real time. Results are checked in the
 * server store's transport table and in the texts the screens show.
 */
package com.zenlelix.supplychain.ui.logistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quavitec.util.DateUtil;
import com.zenlelix.supplychain.backend.Store;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/** J37, J38: the logistics board, releasing a logistics need, and my logistics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogisticsTest extends JobTest {

    /** Waits for the shown dialog's list LIST to hold row POS, then taps that row. */
    private void pick(final int list, final int pos) throws Exception {
        // The same dialog may still be showing the previous level, so the test waits until the
        // list is visible and has laid out the wanted row.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                RecyclerView rv = (RecyclerView) d.findViewById(list);
                return d.isShowing() && rv != null && rv.getVisibility() == View.VISIBLE && rv.findViewHolderForAdapterPosition(pos) != null;
            }
        });
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(list)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** The release screen ignores taps within 500 ms of the one before (real time). */
    private void tap(Activity activity, int id) throws InterruptedException {
        // The sleep is real time, so every tap, including each retry inside a wait, costs half a
        // second.
        Thread.sleep(500);
        activity.findViewById(id).performClick();
    }

    @Test
    public void releasedNeedIsListed() throws Exception {
        Activity main = login("13800000001");
        // Opens the data tab. The tool at grid position 1 opens the logistics board.
        main.findViewById(R.id.rl_data).performClick();
        idle();
        GridView tools = (GridView) main.findViewById(R.id.gv_tools);
        tools.performItemClick(tools.getChildAt(1), 1, 1);
        final Activity board = next(main);
        waitForText(board, "我要找车").performClick();
        final Activity release = next(board);
        // Three list levels per region. These picks give the start region 110105 and, below, the
        // end region 310115 that the final assertion expects.
        tap(release, R.id.tv_address_logistics_start);
        pick(R.id.item_rv1, 0);
        pick(R.id.item_rv2, 0);
        pick(R.id.item_rv3, 1);
        waitForText(release, "朝阳区");
        tap(release, R.id.tv_address_logistics_end);
        pick(R.id.item_rv1, 1);
        pick(R.id.item_rv2, 0);
        pick(R.id.item_rv3, 1);
        waitForText(release, "浦东新区");
        tap(release, R.id.tv_vehicle_type);
        // Vehicle type at position 1, which the record stores as models id 2.
        pick(R.id.ultimate_recycler_view, 1);
        waitUntil(new Callable<Boolean>() { // the sizes come with the model's answer: tap until they are listed
            public Boolean call() throws Exception {
                tap(release, R.id.tv_vehicle_size);
                return ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ultimate_recycler_view)).getAdapter().getItemCount() > 0;
            }
        });
        // Size at position 2, stored as spec id 5.
        pick(R.id.ultimate_recycler_view, 2);
        tap(release, R.id.tv_release_logistics_end_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end date is set to five days from today, and the dialog is confirmed.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        date.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TextView) release.findViewById(R.id.et_weight)).setText("12");
        tap(release, R.id.btn_logistics_release);
        // The board lists the released need once the release succeeds.
        waitForText(board, "浦东新区");
        screenshot(board, "j37-board");
        // The need is the only transport row. Its regions, vehicle, size and weight must match the
        // picks: 110105 310115 2 5 12.
        Store.Rec t = server.store().table("transport").all().get(0);
        assertEquals("110105 310115 2 5 12", t.get("transport_start_region_id") + " " + t.get("transport_end_region_id") + " "
                + t.get("transport_models_id") + " " + t.get("transport_models_spec_id") + " " + t.get("transport_weight"));
        // The stored end time is a millisecond string, so only the day is compared.
        assertEquals(DateUtil.format(end.getTime(), "yyyyMMdd"), DateUtil.format(Long.parseLong((String) t.get("transport_valid_end_time")), "yyyyMMdd"));
    }

    /** The list row that shows the text. */
    private View row(Activity activity, String text) {
        // Climbs from the text's view to the ancestor that is a direct child of a RecyclerView. If
        // the text is not found, v is null and the loop throws.
        View v = findText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    private void confirm() {
        // Clicks the positive button of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myLogisticsAreEditedSharedAndDeleted() throws Exception {
        Activity main = login("13800000001");
        // The same account's token, from the login API with password 123456, so the posts below
        // belong to the logged-in user.
        String me = (String) ((Map<String, Object>) api("login", "user_phone", "13800000001", "user_password", "123456").get("result")).get("user_token");
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        // Two posts valid only today. The Shanghai one has vehicle 2 with size 3, and the Shenzhen
        // one has vehicle 3 with no size.
        for (String to : new String[]{"上海市 上海市 浦东新区", "广东省 深圳市 南山区"})
            api("postTransport", "user_token", me, "transport_start_region_id", "110105", "transport_start_region_value", "北京市 北京市 朝阳区",
                    "transport_end_region_id", to.startsWith("上") ? "310115" : "440305", "transport_end_region_value", to,
                    "transport_valid_start_time", today, "transport_valid_end_time", today, "transport_weight", "10",
                    "transport_models_id", to.startsWith("上") ? "2" : "3", "transport_models_spec_id", to.startsWith("上") ? "3" : "");
        main.findViewById(R.id.lin_own_logistics).performClick();
        final Activity mine = next(main);
        waitForText(mine, "浦东新区");
        // Opens the edit form for the first post, the Shanghai one, which is transport row 0.
        row(mine, "浦东新区").findViewById(R.id.lin_own_logistic_edit).performClick();
        idle();
        ((TextView) mine.findViewById(R.id.et_weight)).setText("20");
        // the size list of the post's vehicle type is offered without picking the type again
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                tap(mine, R.id.tv_vehicle_size);
                return ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ultimate_recycler_view)).getAdapter().getItemCount() > 0;
            }
        });
        // Size at position 1 replaces size 3 with 4, as asserted below, once the weight change 20
        // has reached the server.
        pick(R.id.ultimate_recycler_view, 1);
        tap(mine, R.id.btn_logistics_release);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "20".equals(server.store().table("transport").all().get(0).get("transport_weight"));
            }
        });
        assertEquals("4", server.store().table("transport").all().get(0).get("transport_models_spec_id"));
        // Tapping a row opens its detail, which shows the full destination.
        row(mine, "南山区").performClick();
        assertEquals("目的地：广东省 深圳市 南山区", waitForText(next(mine), "目的地").getText().toString());
        // Sharing needs storage permission. The share board's third item must be WeChat.
        shadowOf(mine.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(mine, "南山区").findViewById(R.id.lin_own_logistic_share).performClick();
        assertEquals("WEIXIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2]);
        // Deleting the Shanghai post must leave one transport row and remove its row from the
        // list.
        row(mine, "浦东新区").findViewById(R.id.lin_own_logistic_delete).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("transport").all().size() == 1 && findText(mine.getWindow().getDecorView(), "浦东新区") == null;
            }
        });
        ((Toolbar) findText(mine.getWindow().getDecorView(), "我的物流").getParent()).getMenu().performIdentifierAction(1, 0); // 编辑
        // In edit mode, select all history and delete it. After confirming, the table and the list
        // must be empty.
        mine.findViewById(R.id.lin_own_logistics_selected_history).performClick();
        mine.findViewById(R.id.lin_own_logistics_delete_history).performClick();
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().table("transport").all().isEmpty() && findText(mine.getWindow().getDecorView(), "南山区") == null;
            }
        });
    }
}
