package com.zenlelix.supplychain.ui;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code. Robolectric's shadow flips with a modulo of the child count,
 * so a ticker that flips before its titles come throws; on a device it wraps to 0.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
