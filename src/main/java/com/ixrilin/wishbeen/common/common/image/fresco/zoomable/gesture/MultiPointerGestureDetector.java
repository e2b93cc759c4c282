/*
 * Records where the first two fingers started and where they are now; TransformGestureDetector
 * reads these arrays after each event to build its transform. The start points are retaken
 * whenever the finger set changes, so each transform compares the same fingers.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture;

import android.view.MotionEvent;

/**
 * Follows up to two fingers: where each touched down and where it is now.
 */
public class MultiPointerGestureDetector {
    public static final int MAX_POINTERS = 2;
    private final float[] mStartX = new float[MAX_POINTERS];
    private final float[] mStartY = new float[MAX_POINTERS];
    private final float[] mCurrentX = new float[MAX_POINTERS];
    private final float[] mCurrentY = new float[MAX_POINTERS];
    private int mPointerCount;

    /**
     * True while the gesture goes on; a change in the number of fingers starts it over from the
     * current positions.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting the last finger, or a cancel, ends the gesture and clears the count.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPointerCount = 0;
            return false;
        }
        boolean leaving = action == MotionEvent.ACTION_POINTER_UP;
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < MAX_POINTERS; i++) {
            // A POINTER_UP event still includes the finger that is lifting, so it is skipped here.
            // For example, when the second of two fingers lifts, the count becomes 1 and the start
            // is reset to where the remaining finger is.
            if (leaving && i == event.getActionIndex()) continue;
            mCurrentX[count] = event.getX(i);
            mCurrentY[count] = event.getY(i);
            count++;
        }
        if (count != mPointerCount || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || leaving) {
            System.arraycopy(mCurrentX, 0, mStartX, 0, count);
            System.arraycopy(mCurrentY, 0, mStartY, 0, count);
        }
        mPointerCount = count;
        return count > 0;
    }

    public int getPointerCount() { return mPointerCount; }
    /**
     * These getters return the live arrays; only the first getPointerCount entries are valid.
     */
    public float[] getStartX() { return mStartX; }
    public float[] getStartY() { return mStartY; }
    public float[] getCurrentX() { return mCurrentX; }
    public float[] getCurrentY() { return mCurrentY; }
}
