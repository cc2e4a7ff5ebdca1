/*
 * SwipeRefreshLayout subclass that adds only constructors, so layouts can use it as a
 * pull-to-refresh frame around one scrolling child.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh frame around a single scrolling child.
 */
public class CompatPtrFrame extends SwipeRefreshLayout {

    public CompatPtrFrame(Context context) {
        super(context);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is accepted but not passed on; super gets only the context and attrs.
     */
    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
