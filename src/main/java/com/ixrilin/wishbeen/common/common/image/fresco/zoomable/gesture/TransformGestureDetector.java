package com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Turns the fingers' movement into a move and a scale: one finger moves, two fingers pinch around
 * their centre.
 */
public class TransformGestureDetector {
    private final MultiPointerGestureDetector mDetector;

    public TransformGestureDetector(MultiPointerGestureDetector detector) {
        mDetector = detector;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * The transform from the gesture's start to now; scale is left out when scaling is off.
     */
    public Matrix getGestureTransform(boolean isScaleEnabled) {
        Matrix matrix = new Matrix();
        int count = mDetector.getPointerCount();
        if (count == 0) return matrix;
        float[] sx = mDetector.getStartX(), sy = mDetector.getStartY();
        float[] cx = mDetector.getCurrentX(), cy = mDetector.getCurrentY();
        float startCenterX = average(sx, count), startCenterY = average(sy, count);
        float centerX = average(cx, count), centerY = average(cy, count);
        if (isScaleEnabled && count == 2) {
            float startSpan = (float) Math.hypot(sx[1] - sx[0], sy[1] - sy[0]);
            float span = (float) Math.hypot(cx[1] - cx[0], cy[1] - cy[0]);
            if (startSpan > 0) matrix.postScale(span / startSpan, span / startSpan, startCenterX, startCenterY);
        }
        matrix.postTranslate(centerX - startCenterX, centerY - startCenterY);
        return matrix;
    }

    private static float average(float[] values, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) sum += values[i];
        return sum / count;
    }
}
