/*
 * Slides the view past one edge by animating its translation, then back to zero, each way in 200
 * ms. The hide distance is mHiddenSize when set. When unset, it is the measured height for TOP and
 * BOTTOM or the width for LEFT and RIGHT, with TOP and LEFT moving in the negative direction.
 * Visibility is never changed, so the view stays visible and keeps its place in the layout while
 * off screen.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class DrawAnimation extends VisibleAnimation {
    private static final int ANIMATION_DURATION = 200;

    public Position mPosition;
    /**
     * -1 means use the view's own size; a positive value slides only that far, leaving the rest of
     * the view on screen.
     */
    private int mHiddenSize = -1;

    public DrawAnimation(Position position) {
        mPosition = position;
    }

    @Override
    public ValueAnimator createHideAnimation() {
        ObjectAnimator animation = null;
        if (mPosition == Position.TOP || mPosition == Position.BOTTOM) {
            // Uses the measured height, so the view must already be measured; for example, a 120
            // px tall TOP bar animates translationY to -120.
            int hiddenAmount = mHiddenSize == -1 ? getView().getMeasuredHeight() : mHiddenSize;
            if (hiddenAmount == 0)
                new RuntimeException("View size is 0, Call after layout is formed!");
            if (mPosition == Position.TOP)
                animation = ObjectAnimator.ofFloat(getView(), "translationY", -hiddenAmount);
            else if (mPosition == Position.BOTTOM)
                animation = ObjectAnimator.ofFloat(getView(), "translationY", hiddenAmount);
        } else if (mPosition == Position.LEFT || mPosition == Position.RIGHT) {
            // Uses the laid-out width rather than the measured width.
            int hiddenAmount = mHiddenSize == -1 ? getView().getWidth() : mHiddenSize;
            if (hiddenAmount == 0)
                new RuntimeException("View size is 0, Call after layout is formed!");
            if (mPosition == Position.LEFT)
                animation = ObjectAnimator.ofFloat(getView(), "translationX", -hiddenAmount);
            else if (mPosition == Position.RIGHT)
                animation = ObjectAnimator.ofFloat(getView(), "translationX", hiddenAmount);
        }
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    @Override
    public ValueAnimator createShowAnimation() {
        ObjectAnimator animation = null;
        // Showing always returns translation to 0, whatever distance the hide used.
        if (mPosition == Position.TOP || mPosition == Position.BOTTOM)
            animation = ObjectAnimator.ofFloat(getView(), "translationY", 0);
        else if (mPosition == Position.LEFT || mPosition == Position.RIGHT)
            animation = ObjectAnimator.ofFloat(getView(), "translationX", 0);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    @Override
    public void onHiddenAnimation() {
    }

    @Override
    public void onShowAnimation() {
    }

    /**
     * Read each time a hide animation is built, which is every hide, so a new value applies from
     * the next hide.
     */
    public void setHiddenSize(int hiddenSize) {
        mHiddenSize = hiddenSize;
    }

    public enum Position {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
