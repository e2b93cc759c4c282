/*
 * Moves a view in or out of sight through a pluggable VisibleAnimation while keeping its own
 * record of whether it should be visible. show() and hide() update that record only when it would
 * change and hiding is allowed, then start the matching animation. The two listeners given to the
 * animation re-read the record when an animation ends. A request that arrived mid-animation, which
 * VisibleAnimation drops, is therefore replayed; otherwise the finished callback gets true or
 * false. Without setConfig, show and hide only flip the record and nothing moves.
 */
package com.ixrilin.wishbeen.common.common.visible;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.animation.VisibleAnimation;

public class VisibleLayout extends BaseView {

    /**
     * Null until setConfig; while null, show and hide change mIsVisible but start nothing.
     */
    private VisibleAnimation mAnimation     ;
    /**
     * When false, show(boolean) and hide(boolean) both return early, so the layout keeps its
     * current state in either direction.
     */
    private boolean          mCanBeHidden   = true;
    /**
     * Intended state, updated when show or hide is requested, before any animation has run.
     */
    private boolean          mIsVisible     = true;
    private DefaultEventListener<Boolean> mOnAnimationFinished;

    private VisibleAnimation.OnAnimationListener mShowAnimationListener = new VisibleAnimation.OnAnimationListener() {
        @Override
        public void onEnd() {
            // If hide was requested while the show was running, the flag is already false, so the
            // hide starts now; otherwise the listener is told true.
            if (!mIsVisible) mAnimation.hide();
            else if (mOnAnimationFinished != null) mOnAnimationFinished.onEvent(true);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(Object value) {
            onAnimationUpdated(value);
        }
    };
    private VisibleAnimation.OnAnimationListener mHideAnimationListener = new VisibleAnimation.OnAnimationListener() {
        @Override
        public void onEnd() {
            // Mirror of the show listener: a show requested during the hide runs now, otherwise
            // the listener is told false.
            if (mIsVisible) mAnimation.show();
            else if (mOnAnimationFinished != null) mOnAnimationFinished.onEvent(false);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onUpdate(Object value) {
            onAnimationUpdated(value);
        }
    };

    public VisibleLayout(Context context) {
        super(context);
        init();
    }

    public VisibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    /**
     * Receives each animated value from both animations; does nothing here, so subclasses can
     * override it to react per frame.
     */
    public void onAnimationUpdated(Object value) {
        return;
    }

    public void hide() {
        // The current flag acts as the check, so hiding a layout that is already hidden does
        // nothing.
        hide((mIsVisible));
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setCanBeHidden(boolean canBeVisible) {
        mCanBeHidden = canBeVisible;
    }

    public void setConfig(VisibleAnimation config) {
        if (config == null) return;

        mAnimation = config;
        mAnimation.setView(this);
        mAnimation.setOnAnimationListener(mShowAnimationListener, mHideAnimationListener);
    }

    public void setOnAnimationFinished(DefaultEventListener<Boolean> onAnimationFinished) {
        mOnAnimationFinished = onAnimationFinished;
    }

    /**
     * Changes platform visibility and the flag at once without animating; the controller uses it
     * to start a layout hidden.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) setVisibility(VISIBLE);
        else setVisibility(INVISIBLE);
        mIsVisible = isVisible;
    }

    public void show() {
        // For a hidden layout, !false gives true and the show proceeds; for a visible one it
        // returns at once.
        show(!(mIsVisible));
    }

    private synchronized void hide(boolean checkVisible) {
        if (!(checkVisible) || !mCanBeHidden) return;
        mIsVisible = false;
        if (mAnimation == null) return;
        mAnimation.hide();
    }

    private synchronized void show(boolean checkVisible) {
        if (!(checkVisible) || !mCanBeHidden) return;
        mIsVisible = true;
        if (mAnimation == null) return;
        // Made VISIBLE before animating so a layout hidden with setVisible(false) appears;
        // DrawAnimation does not change visibility itself.
        setVisibility(VISIBLE);
        mAnimation.show();
    }
}
