/*
 * Extends ScrollView to send each onScrollChanged to one optional listener, after the ScrollView's
 * own handling. Only onScrollChanged is delivered from this class.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ExtScrollView enable callback
 * onScrollChanged
 */
public class ExtScrollView extends ScrollView {
    private OnScrollChangedListener mOnScrollChangedListener;

    public ExtScrollView(Context context) {
        super(context);
    }

    public ExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the listener sees positions the ScrollView has already applied.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChanged(OnScrollChangedListener onScrollChanged) {
        // Replaces any earlier listener; null stops the callbacks.
        mOnScrollChangedListener = onScrollChanged;
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);

        public void onScrollStopped();
    }
}
