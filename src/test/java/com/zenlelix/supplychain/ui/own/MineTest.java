/*
 * Covers the mine tab and the screens it opens: profile, level and counts with a server-offered
 * update, the daily sign-in calendar, followed companies and interest categories. shows builds the
 * text-equality condition that these and the other own-screen tests pass to waitUntil. dayCell
 * finds a calendar day cell by reflection. Each test logs in with its own phone number and ends by
 * checking the matching table in the server store.
 */
package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.quavitec.bzframeworkcomponent.dialog.CommonDialog;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J26, J27, J31, J32: the mine tab (profile, level, counts, update), the daily sign-in, followed companies, interests. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends JobTest {

    /**
     * Reads the label again on every call, so it fits polling. If the id is not in the layout,
     * getText is called on null and throws.
     */
    static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mineTabShowsProfileAndOffersUpdate() throws Exception {
        // The server offers a newer version (its reference data has none).
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("appVersions");
        f.setAccessible(true);
        Map<String, Object> version = (Map<String, Object>) ((List<?>) f.get(server.store())).get(0);
        version.put("app_version", "2.0");
        version.put("app_url", "/static/icon.png");
        try {
            showUpdate();
        } finally {
            version.put("app_version", "1.0");
            version.put("app_url", "");
        }
    }

    void showUpdate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final Activity main = login("13800000001");
        // The level text is the first thing awaited, and the reads after it assume the profile has
        // loaded by then.
        waitUntil(shows(main, R.id.tv_own_lv, "V1"));
        android.widget.ProgressBar level = (android.widget.ProgressBar) main.findViewById(R.id.own_progressBar);
        assertTrue(!level.isIndeterminate() && level.getMax() > 0);
        waitUntil(shows(main, R.id.tv_own_collect_count, "0"));
        assertEquals("尚未设置公司名称", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未认证", ((TextView) main.findViewById(R.id.tv_own_certifition_item)).getText().toString());
        screenshot(main, "j26-mine");
        // The update offer must be the latest dialog. Its positive button brings up a second,
        // different dialog that must be showing and then close by itself.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof CommonDialog);
        update.findViewById(R.id.btn_positive).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != update && progress.isShowing());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    /** The shown day cell under V (the library's DayView, whose getDate() names its day) for DAY. */
    static View dayCell(View v, CalendarDay day) throws Exception {
        // Only visible views are searched, so cells in hidden subtrees never match.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // The day cell is recognised by its simple class name. Its date is read through getDate by
        // reflection and compared to DAY with CalendarDay.equals.
        if (v.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(v)) ? v : null;
        }
        // Searches children depth first and returns the first visible match. A leaf that is
        // neither a DayView nor a ViewGroup yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = dayCell(((ViewGroup) v).getChildAt(i), day);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void signInMarksToday() throws Exception {
        Activity main = login("13800000002");
        main.findViewById(R.id.tv_own_sign_in).performClick();
        Activity own = next(main);
        waitUntil(shows(own, R.id.tv_sign_in_title_days, "0"));
        // Tapping today's visible cell signs in. The day count must then go from 0 to 1, and one
        // signin row must exist.
        TextView today = (TextView) dayCell(own.findViewById(R.id.calendarView), CalendarDay.today());
        today.performClick();
        waitUntil(shows(own, R.id.tv_sign_in_title_days, "1"));
        screenshot(own, "j27-sign-in");
        assertEquals(1, server.store().table("signin").all().size());
        // A signed-in day is drawn with white text.
        assertEquals(android.graphics.Color.WHITE, today.getCurrentTextColor());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followedCompaniesAreListedAndUnfollowed() throws Exception {
        // Creates a second user whose company name is the row text awaited below. The follow is
        // added through the API with a token from a fresh login, not through the UI.
        user("13800000032", "冷鲜公司");
        Activity main = login("13800000031");
        String token = (String) ((Map<String, Object>) api("login", "user_phone", "13800000031", "user_password", "123456").get("result")).get("user_token");
        api("addCompanyFollow", "user_token", token, "company_id", "1");
        main.findViewById(R.id.lin_own_attention).performClick();
        Activity own = next(main);
        View row = waitForText(own, "冷鲜公司");
        screenshot(own, "j31-follows");
        // The long press goes to the whole row, found by climbing to the RecyclerView's direct
        // child. The confirm dialog's positive button then has to empty both the list and the
        // follow table.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView))
            row = (View) row.getParent();
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitForText(own, "您还没有关注东西呢～");
        assertEquals(0, server.store().table("follow").all().size());
    }

    @Test
    public void interestCategoriesAreSaved() throws Exception {
        Activity main = login("13800000041");
        main.findViewById(R.id.lin_own_interest_tag).performClick();
        final Activity own = next(main);
        waitForText(own, "畜类");
        CompanyTest.clickMenu(own);
        assertEquals("请选择品类!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The two categories are tapped after the empty-selection toast and must be saved as
        // class_id_str 1,2.
        tap(own.findViewById(R.id.gv), "禽类");
        tap(own.findViewById(R.id.gv), "畜类");
        screenshot(own, "j32-interests");
        CompanyTest.clickMenu(own);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return own.isFinishing();
            }
        });
        assertEquals("1,2", server.store().table("user").all().get(0).get("class_id_str"));
    }
}
