package com.zenlelix.supplychain.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.quavitec.bzframeworkui.ClassHolder;
import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.common.ApiUrls;
import com.zenlelix.supplychain.ui.loginAndRegister.LoginActivity;
import com.zenlelix.supplychain.ui.weight.ReleaseDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J1, J2, J42: the launcher shows the splash ad, the guide on the first run, then the main shell. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTest {

    /** Runs the app from its launcher to the main screen, as on a first start. */
    protected Activity startToMain() throws Exception {
        final Activity launcher = launch();
        assertTrue(shown(launcher) instanceof WelcomeActivity);
        // The server's splash ad shows with its skip countdown.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(launcher.getWindow().getDecorView(), "跳过") != null;
            }
        });
        screenshot(launcher, "j1-splash");
        // The countdown ends; on the first run the guide follows, and stays (the 3 s timer was cancelled).
        pass(4000);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(launcher) instanceof GuideFrag;
            }
        });
        pass(4000);
        assertTrue(shown(launcher) instanceof GuideFrag);
        for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; )
            assertTrue(started.getComponent() == null);
        ((ViewPager) findPager(shown(launcher).getView())).setCurrentItem(3, false);
        pass(500);
        screenshot(launcher, "j1-guide");
        findText(shown(launcher).getView(), "立即体验").performClick();
        Activity main = next(launcher);
        assertTrue(main instanceof MainActivity);
        assertTrue(launcher.isFinishing());
        return main;
    }

    private static View findPager(View view) {
        if (view instanceof ViewPager)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void launcherShowsSplashThenGuideThenMain() throws Exception {
        Activity main = startToMain();
        screenshot(main, "j1-main");
    }

    @Test
    public void mainShellSwitchesTabsAndSendsGuestsToLogin() throws Exception {
        Activity main = startToMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        assertEquals(4, pager.getAdapter().getCount());
        main.findViewById(R.id.rl_cate).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rl_data).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.rl_release).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReleaseDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Without a token, the mine tab opens the registered login screen.
        main.findViewById(R.id.rl_mine).performClick();
        assertEquals(2, pager.getCurrentItem());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Back twice exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void applicationSetupReadsTheManifestAndStartsTheServices() throws Exception {
        // base_url from the manifest: the backend on this machine (a test run may move its port).
        assertTrue(ApiUrls.getBaseUrl().startsWith("http://127.0.0.1:"));
        assertEquals(LoginActivity.class, ClassHolder.registeredClass);
        // The push service was started: it delivers to the app's receiver.
        assertTrue(JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "t", "m", "{}"));
    }
}
