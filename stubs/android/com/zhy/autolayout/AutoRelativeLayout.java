// Stand-in for AutoLayout's AutoRelativeLayout: a RelativeLayout (code-built layout params are not scaled, as in the library).
package com.zhy.autolayout;

import android.content.Context;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
