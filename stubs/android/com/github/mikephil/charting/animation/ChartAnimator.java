// Stand-in for MPAndroidChart's ChartAnimator: the X reveal phase (0..1) of a chart animation.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

public class ChartAnimator {

    private float phaseX = 1f;

    /** Animates the phase from 0 to 1 over the given time, redrawing the view each frame. */
    public void animateX(int durationMillis, final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    public float getPhaseX() {
        return phaseX;
    }
}
