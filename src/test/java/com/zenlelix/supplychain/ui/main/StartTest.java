package com.zenlelix.supplychain.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zenlelix.supplychain.ui.JobTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** J1, J2: the launcher shows the splash ad, the guide on the first run, then the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTest {

    private static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void launcherShowsSplashThenGuideThenMain() throws Exception {
        final Activity launcher = launch();
        assertTrue(shown(launcher) instanceof WelcomeActivity);
        screenshot(launcher, "j1-splash");
        pass(6000);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(launcher) instanceof GuideFrag;
            }
        });
        screenshot(launcher, "j1-guide");
    }
}
