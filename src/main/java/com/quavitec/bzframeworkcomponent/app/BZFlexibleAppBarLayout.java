package com.quavitec.bzframeworkcomponent.app;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * Holds the {@link BZFlexibleBar} of a framework page ({@code R.id.bz_flexible_app_bar_layout}).
 */
public class BZFlexibleAppBarLayout extends AppBarLayout {

    public BZFlexibleAppBarLayout(Context context) {
        super(context);
    }

    public BZFlexibleAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
