package com.quavitec.bzframeworkcomponent.app;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The title bar of a framework page ({@code R.id.bz_flexible_bar} in {@code lay_base}).
 */
public class BZFlexibleBar extends Toolbar {

    public BZFlexibleBar(Context context) {
        super(context);
    }

    public BZFlexibleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
