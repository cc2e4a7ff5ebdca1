package com.quavitec.bzframeworkcomponent.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow whose constructor runs {@link #initViews()} and then {@link #setUp()}, so a
 * subclass is ready as soon as it is created. Subclass fields are not initialized yet while these
 * hooks run, so they must not rely on field initializers.
 */
public abstract class BasePopupWindow extends PopupWindow {
    private final Context context;
    private float windowAlpha = 1f;

    /**
     * The popup shows layoutRes at this size, is focusable and closes on an outside touch.
     */
    public BasePopupWindow(Context context, int layoutRes, int width, int height) {
        super(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true);
        this.context = context;
        setOutsideTouchable(true);
        initViews();
        setUp();
    }

    /**
     * The subclass sets the content view in its hooks.
     */
    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        initViews();
        setUp();
    }

    protected abstract void initViews();

    protected abstract void setUp();

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) getContentView().findViewById(id);
    }

    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        for (int id : ids)
            findView(id).setOnClickListener(listener);
    }

    /**
     * Dims the activity behind the popup to this alpha until it is dismissed.
     */
    public void setBackgroundAlpha(double alpha) {
        windowAlpha = (float) alpha;
        applyWindowAlpha(windowAlpha);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (windowAlpha != 1f)
            applyWindowAlpha(1f);
    }

    private void applyWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
