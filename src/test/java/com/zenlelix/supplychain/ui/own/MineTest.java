package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** J26, J27: the mine tab (profile, level, counts, update), the daily sign-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends JobTest {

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
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("appVersions");
        f.setAccessible(true);
        ((Map<String, Object>) ((List<?>) f.get(server.store())).get(0)).put("app_version", "2.0");
        ((Map<String, Object>) ((List<?>) f.get(server.store())).get(0)).put("app_url", "/static/icon.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final Activity main = login("13800000001");
        waitUntil(shows(main, R.id.tv_own_lv, "V1"));
        waitUntil(shows(main, R.id.tv_own_collect_count, "0"));
        assertEquals("尚未设置公司名称", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("未认证", ((TextView) main.findViewById(R.id.tv_own_certifition_item)).getText().toString());
        screenshot(main, "j26-mine");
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

    /** The view under V whose tag equals TAG. */
    static View tagged(View v, Object tag) {
        if (tag.equals(v.getTag()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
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
        TextView today = (TextView) tagged(own.findViewById(R.id.calendarView), com.c.a.b.a());
        today.performClick();
        waitUntil(shows(own, R.id.tv_sign_in_title_days, "1"));
        screenshot(own, "j27-sign-in");
        assertEquals(1, server.store().table("signin").all().size());
        assertEquals(android.graphics.Color.WHITE, today.getCurrentTextColor());
    }
}
