package com.quavitec.bzframeworkcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog whose content is built by {@link #initView()}, which runs in the constructor, so the
 * views exist as soon as the dialog is created. The setters change the window's layout.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    /**
     * Inflates and sets the content view.
     */
    protected abstract void initView();

    public Resources getResources() {
        return getContext().getResources();
    }

    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        for (int id : ids)
            findViewById(id).setOnClickListener(listener);
    }

    /**
     * @param width pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2).
     */
    public void setWidth(int width) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }

    /**
     * @param height pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2).
     */
    public void setHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        getWindow().setAttributes(params);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * Offsets the window from its gravity position.
     */
    public void setPosition(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);
    }

    /**
     * Padding of the window's decor view, the same on both sides of each axis.
     */
    public void setPadding(int horizontal, int vertical) {
        Window window = getWindow();
        window.getDecorView().setPadding(horizontal, vertical, horizontal, vertical);
    }
}
