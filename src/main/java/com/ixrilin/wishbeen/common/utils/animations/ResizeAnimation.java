/*
 * Animates a view's height by writing an interpolated value into its layout params on each frame
 * and asking for a new layout.
 */
package com.ixrilin.wishbeen.common.utils.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's height from its current one to the given one.
 */
public class ResizeAnimation extends Animation {
    private final View mView;
    private final int mStartHeight;
    private final int mTargetHeight;

    public ResizeAnimation(View view, int targetHeight) {
        mView = view;
        // The start height is read once, here, so the view must already be laid out; otherwise it
        // starts from 0.
        mStartHeight = view.getHeight();
        mTargetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. 100 to 300 px at interpolatedTime 0.5 gives 200.
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
