package com.quavitec.bzframeworkcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, e.g. when the soft keyboard opens or closes.
 */
public class ResizeLayout extends LinearLayout {
    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null)
            onResizeListener.onResize(oldw, oldh, w, h);
    }

    public interface OnResizeListener {
        /**
         * The size before the change comes first, then the new size.
         */
        void onResize(int oldWidth, int oldHeight, int width, int height);
    }
}
