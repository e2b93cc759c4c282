/*
 * Shows a view by making it visible and scaling it from nothing to full size over 600 ms, with the
 * bounce interpolator making it rebound a few times before it settles.
 */
package com.ixrilin.wishbeen.common.utils.animations;

import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Makes a hidden view appear with a bounce.
 */
public class BounceAnimation {
    private static final long DURATION_MS = 600;

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        // Both axes go from 0 to 1 around the view's centre.
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION_MS);
        animation.setInterpolator(new BounceInterpolator());
        view.startAnimation(animation);
    }
}
