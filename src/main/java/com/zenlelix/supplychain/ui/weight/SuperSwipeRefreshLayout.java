/*
 * Swipe-to-refresh layout that, within one gesture, stops intercepting once the finger has moved
 * further sideways than down and past the touch slop. The start point and the flag are kept per
 * gesture: they are set on down and the flag is cleared again on up or cancel. Once the flag is
 * set, the layout returns false for every move until the gesture ends, so the child keeps the
 * horizontal drag.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves horizontal drags to its children.
 */

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downY, downX;

    private boolean intercepted;

    private final int touchSlop;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scaled touch slop is in pixels, the same unit as the event coordinates compared
        // against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                intercepted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepted) { // a horizontal drag was already detected in this gesture
                    return false;
                } else {
                    // a mainly horizontal move beyond the touch slop is not intercepted
                    float curY = event.getY();
                    float deltaX = Math.abs(event.getX() - downX);
                    float deltaY = Math.abs(curY - downY);

                    // With a slop of 16, a move of 30 px sideways and 10 px down sets the flag for
                    // the rest of the gesture. A move of 10 sideways stays under the slop and is
                    // left to the base class.
                    if (deltaX > touchSlop && deltaX > deltaY) {
                        intercepted = true;
                        return false;
                    }
                }
        }
        // Vertical moves, moves still within the slop, and any action not listed above reach the
        // base class's normal interception.
        return super.onInterceptTouchEvent(event);
    }

}
