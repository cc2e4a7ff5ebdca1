/*
 * Display size and density, read afresh from the application's resources on every call; nothing is
 * cached here.
 */
package com.quavitec.utils;

import android.util.DisplayMetrics;

import com.quavitec.common.BaseApplication;

/**
 * Screen size and density of the application's display.
 */
public final class ScreenUtils {

    private ScreenUtils() { }

    private static DisplayMetrics metrics() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }

    public static float dp2px(float dp) {
        // Scales by density, e.g. 10dp at density 3.0 gives 30px.
        return dp * metrics().density;
    }
}
