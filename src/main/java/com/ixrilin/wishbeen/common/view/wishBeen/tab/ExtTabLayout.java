/*
 * Extends the Material TabLayout so its scroll offsets can be observed from outside;
 * WishBeenTabLayout uses this to report the strip's horizontal offset.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Scroll-reporting variant of TabLayout: each scroll change goes to at most one listener after the base
 * class has handled it.
 */
public class ExtTabLayout extends TabLayout {

	public interface OnScrollChangedListener {
		/**
		 * Receives the new left and top scroll offsets followed by the previous ones, in the same
		 * order as View.onScrollChanged.
		 */
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
	
	private OnScrollChangedListener mOnScrollChangedListener; 

	public ExtTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtTabLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	if ( null != mOnScrollChangedListener ) {
    		mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    	}
    }

    /**
     * Replaces any earlier listener, and passing null stops the reporting.
     */
    public void setOnScrollChanged(OnScrollChangedListener onScrollChanged) {
    	mOnScrollChangedListener = onScrollChanged;
    }
}
