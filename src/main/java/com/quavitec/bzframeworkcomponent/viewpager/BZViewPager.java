/*
 * Gates both touch paths of ViewPager on one flag: when it is off, the pager neither takes touches
 * from its children nor handles touches itself, so no drag or fling starts a page change.
 */
package com.quavitec.bzframeworkcomponent.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
public class BZViewPager extends ViewPager {
    private boolean scrollingEnabled = true;

    public BZViewPager(Context context) {
        super(context);
    }

    public BZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while disabled, super is never called, so ViewPager sees none of the
        // gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
