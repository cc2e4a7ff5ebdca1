// Stand-in for AutoLayout's AutoUtils: scales sizes given in design pixels to the screen.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The design size is the manifest meta-data design_width / design_height, read on the first
 * auto(View); without it (or before it) the design is the screen itself, so sizes stay as given.
 */
public class AutoUtils {

    private static final Map<View, Boolean> SCALED = new WeakHashMap<>();
    private static int designWidth;
    private static int designHeight;

    /** Scales the view's size, margins, padding and text size once. */
    public static void auto(View view) {
        if (view == null || SCALED.containsKey(view))
            return;
        SCALED.put(view, Boolean.TRUE);
        readDesignSize(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0)
                lp.width = getPercentWidthSize(lp.width);
            if (lp.height > 0)
                lp.height = getPercentHeightSize(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(getPercentWidthSize(m.leftMargin), getPercentHeightSize(m.topMargin),
                        getPercentWidthSize(m.rightMargin), getPercentHeightSize(m.bottomMargin));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentHeightSize((int) text.getTextSize()));
        }
    }

    /** A width in design pixels as screen pixels. */
    public static int getPercentWidthSize(int designPx) {
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return designWidth <= 0 ? designPx : (int) (designPx * 1f / designWidth * metrics.widthPixels);
    }

    private static int getPercentHeightSize(int designPx) {
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        return designHeight <= 0 ? designPx : (int) (designPx * 1f / designHeight * metrics.heightPixels);
    }

    private static void readDesignSize(Context context) {
        if (designWidth != 0)
            return;
        designWidth = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getInt("design_width") > 0 && meta.getInt("design_height") > 0) {
                designWidth = meta.getInt("design_width");
                designHeight = meta.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: sizes stay as given
        }
    }
}
