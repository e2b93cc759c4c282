/*
 * Keeps the matrix that a zoomable view draws its image with. Touch events go to the transform
 * detector. While a gesture is active, the matrix becomes the snapshot taken at the gesture's
 * start followed by the detector's transform since then, and the view given to setView is redrawn.
 * Callers can also replace the matrix directly or animate toward a target; either way a running
 * animation is cancelled first.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.TransformGestureDetector;

/**
 * Holds the transform of a zoomable image: the fingers change it, and a caller can set it at once
 * or with an animation.
 */
public class AnimatedZoomableController {
    private final TransformGestureDetector mGestureDetector;
    private final Matrix mTransform = new Matrix();
    /**
     * The matrix the gesture is applied to; it is retaken whenever the detector restarts its start
     * points.
     */
    private final Matrix mGestureStartTransform = new Matrix();
    private boolean mIsScaleEnabled = true;
    private boolean mIsInGesture;
    private View mView;
    private ValueAnimator mAnimator;

    public AnimatedZoomableController(TransformGestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    void setView(View view) {
        mView = view;
    }

    public Matrix getTransform() {
        return mTransform;
    }

    public void setScaleEnabled(boolean isScaleEnabled) {
        mIsScaleEnabled = isScaleEnabled;
    }

    public float getScaleFactor() {
        float[] values = new float[9];
        mTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean isActive = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (!isActive) {
            mIsInGesture = false;
            return false;
        }
        // The detector resets its start points on a new gesture and whenever a finger comes down
        // or lifts, so the snapshot is retaken at those moments too. Without this the image would
        // jump by the change in the fingers' centre.
        if (!mIsInGesture || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            mGestureStartTransform.set(mTransform);
            mIsInGesture = true;
        }
        // With scaling off, the gesture only moves the image, and only an image already zoomed
        // past 1 follows it.
        if (getScaleFactor() > 1f || mIsScaleEnabled) {
            mTransform.set(mGestureStartTransform);
            mTransform.postConcat(mGestureDetector.getGestureTransform(mIsScaleEnabled));
            invalidate();
        }
        return true;
    }

    /**
     * Sets the transform at once; onDone, when given, runs right after.
     */
    public void setTransform(Matrix transform, long durationMs, Runnable onDone) {
        cancelAnimation();
        mTransform.set(transform);
        invalidate();
        if (onDone != null) onDone.run();
    }

    /**
     * Moves the transform to the given one over durationMs; onDone, when given, runs at the end.
     */
    public void setTransformAnimated(final Matrix transform, long durationMs, final Runnable onDone) {
        cancelAnimation();
        // Each of the nine matrix values is interpolated linearly, so going from scale 1 to 2 the
        // image is at 1.5 halfway.
        final float[] start = new float[9];
        final float[] end = new float[9];
        mTransform.getValues(start);
        transform.getValues(end);
        final float[] current = new float[9];
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) current[i] = start[i] + (end[i] - start[i]) * fraction;
                mTransform.setValues(current);
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends on the exact target, because the interpolated floats can stop just short of
                // it.
                mTransform.set(transform);
                invalidate();
                if (onDone != null) onDone.run();
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Listeners are removed before cancel because cancelling still calls onAnimationEnd.
            // That would otherwise snap to the old target and run its onDone.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void invalidate() {
        // Nothing is redrawn until setView has been called.
        if (mView != null) mView.invalidate();
    }
}
