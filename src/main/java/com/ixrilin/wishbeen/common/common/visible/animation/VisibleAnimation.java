/*
 * Base for animations that show or hide one view. Each show() or hide() asks the subclass for a
 * fresh animator and attaches listeners that pass start, each frame's value and end to the
 * matching OnAnimationListener, then starts it. One mIsAnimating flag covers both directions, so
 * any request made while either animation runs is dropped. setView and setOnAnimationListener must
 * be called before show or hide, because the callbacks are invoked without checks.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public abstract class VisibleAnimation {

    private ValueAnimator          mShowAnimation;
    private ValueAnimator          mHideAnimation;
    private OnAnimationListener    mOnShowAnimationListener;
    private OnAnimationListener    mOnHideAnimationListener;
    private View                   mView;
    /**
     * Set when an animation starts and cleared when it ends.
     */
    private boolean                mIsAnimating = false;

    private void setHideAnimations() {
        // Rebuilt on every hide, so subclasses read the view's current size; the previous animator
        // is replaced.
        mHideAnimation = createHideAnimation();
        mHideAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Subclass hook first, then the flag is cleared, then the owner is told; the owner
                // can therefore start the opposite animation from onEnd.
                onHiddenAnimation();
                mIsAnimating = false;
                mOnHideAnimationListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                mOnHideAnimationListener.onStart();
                mIsAnimating = true;
            }
        });

        // Forwards each frame's animated value, such as the current translation or alpha as a
        // float.
        mHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                mOnHideAnimationListener.onUpdate(value);
            }
        });
    }

    private void setShowAnimations() {
        mShowAnimation = createShowAnimation();
        mShowAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Cleared before onEnd so VisibleLayout's listener can start a pending hide right
                // away.
                mIsAnimating = false;
                mOnShowAnimationListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                mOnShowAnimationListener.onStart();
                mIsAnimating = true;
                // Runs after the flag is set; FadeAnimation uses it to make the view VISIBLE
                // before alpha rises.
                onShowAnimation();
            }
        });
        mShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                mOnShowAnimationListener.onUpdate(value);
            }
        });
    }

    /**
     * Must return a non-null animator that targets getView(); it is called on every show.
     */
    public abstract ValueAnimator createShowAnimation();

    public abstract ValueAnimator createHideAnimation();

    /**
     * Called at the start of each show animation.
     */
    public abstract void onShowAnimation();

    /**
     * Called at the end of each hide animation, before the owner's end callback.
     */
    public abstract void onHiddenAnimation();

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public void hide() {
        // Requests made while either animation runs are dropped here; VisibleLayout's end
        // listeners replay them.
        if (mIsAnimating) return;
        setHideAnimations();
        mHideAnimation.start();
    }

    public void setOnAnimationListener(OnAnimationListener onShowAnimationListener, OnAnimationListener onHideAnimationListener) {
        mOnShowAnimationListener = onShowAnimationListener;
        mOnHideAnimationListener = onHideAnimationListener;
    }

    public void show() {
        if (mIsAnimating) return;
        setShowAnimations();
        mShowAnimation.start();
    }

    public interface OnAnimationListener {
        void onEnd();

        void onStart();

        void onUpdate(Object animatedValue);
    }
}
