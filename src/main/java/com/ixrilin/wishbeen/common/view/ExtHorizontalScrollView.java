/*
 * Extends HorizontalScrollView to pass scroll positions to one listener during normal scrolling.
 * After a fling it stays silent and then sends a single onScrollStopped once the motion settles or
 * reaches an edge. fling() sets a flag, and onScrollChanged clears it when it detects the stop.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * ExtHorizontalScrollView enable callback
 * onScrollChanged
 */
public class ExtHorizontalScrollView extends HorizontalScrollView {
    private OnScrollChangedListener mOnScrollChangedListener;
    /**
     * True from a fling until its stop is detected. While true, ordinary onScrollChanged callbacks
     * are held back.
     */
    private boolean isFling = false;

    public ExtHorizontalScrollView(Context context) {
        super(context);
    }

    public ExtHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        isFling = true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (isFling) {
            // A fling counts as stopped when x moves less than 2 px between callbacks, reaches the
            // measured width, or returns to 0. For example, oldl 300 and l 301 differ by 1, so the
            // fling is stopped.
            if (Math.abs(l - oldl) < 2 || l >= getMeasuredWidth() || l == 0) {
                if (mOnScrollChangedListener != null) {
                    mOnScrollChangedListener.onScrollStopped();
                }
                isFling = false;
            }
        } else {
            if (mOnScrollChangedListener != null) {
                mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }

    public void setOnScrollChanged(OnScrollChangedListener onScrollChanged) {
        // Replaces any earlier listener; null turns off both callbacks.
        mOnScrollChangedListener = onScrollChanged;
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);

        public void onScrollStopped();
    }
}
