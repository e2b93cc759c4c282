/*
 * Extends ListView to send every onScrollChanged to an optional listener. It also gives public
 * access to the vertical scroll offset through getVerticalScrollOffset. The other overrides only
 * call the ListView implementation and add no behaviour.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ExtListView enable callback
 * onScrollChanged
 */
public class ExtListView extends ListView {

    private OnScrollChangedListener mOnScrollChangedListener = null;

    public ExtListView(Context context) {
        super(context);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollOffset() {
        // Declared public, which widens the protected method it overrides, while still returning
        // the ListView's own result.
        return super.computeVerticalScrollOffset();
    }

    public int getVerticalScrollOffset() {
        // Public entry point for reading the list's current vertical scroll offset from outside
        // the view.
        return computeVerticalScrollOffset();
    }

    @Override
    public void smoothScrollToPosition(int position, int boundPosition) {
        super.smoothScrollToPosition(position, boundPosition);
    }
    
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        super.setOnItemSelectedListener(l);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the list finishes its own scroll handling before the listener sees
        // the new position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChanged) {
        // Only one listener is kept; a new call replaces it and null disables forwarding.
        mOnScrollChangedListener = onScrollChanged;
    }

    public interface OnScrollChangedListener {
        /**
         * The arguments are the new and previous horizontal and vertical scroll positions in
         * pixels.
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
