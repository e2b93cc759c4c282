/*
 * Fades the view by animating alpha to 0 or 1 over a configurable time, 200 ms by default. A
 * finished fade-out sets the view GONE, and a fade-in sets it VISIBLE as it starts so the rising
 * alpha can be seen.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class FadeAnimation extends VisibleAnimation {

    private int duration = 200;

    public FadeAnimation() {
    }

    public FadeAnimation(int duration) {
        // Milliseconds, passed to setDuration for both directions.
        this.duration = duration;
    }

    @Override
    public ValueAnimator createHideAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 0);
        animator.setDuration(duration);
        return animator;
    }

    @Override
    public ValueAnimator createShowAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 1);
        animator.setDuration(duration);
        return animator;
    }

    @Override
    public void onHiddenAnimation() {
        // Runs once alpha has reached 0, before the owner's end callback, so the hidden view stops
        // taking space in the layout.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void onShowAnimation() {
        // Runs when the show animation starts, so the view is back in the layout before alpha
        // rises.
        getView().setVisibility(View.VISIBLE);
    }
}
