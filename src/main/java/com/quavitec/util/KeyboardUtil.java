package com.quavitec.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public final class KeyboardUtil {

    private KeyboardUtil() { }

    /**
     * Hides the keyboard shown for view's window; a null view does nothing.
     */
    public static void hide(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the keyboard covers more than a quarter of the window holding view; false for a
     * null view (a screen asks before its content exists).
     */
    public static boolean isShowing(View view) {
        if (view == null)
            return false;
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }
}
