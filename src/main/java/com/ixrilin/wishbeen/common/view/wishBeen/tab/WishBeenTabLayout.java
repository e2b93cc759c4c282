/*
 * Wraps an ExtTabLayout inflated from a layout resource and fills it with WishBeenTabView custom
 * tabs. Each tab stores its view as its tag, so the selected tab's view can be marked activated.
 * Selection events from the inner layout update that activated state at once. onTabSelected
 * reaches the outer listener through a Handler 300 ms later, while reselect and unselect events
 * pass straight through. Every layout pass scrolls the inner layout back to the selected tab.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class WishBeenTabLayout extends FrameLayout {
	
	private ExtTabLayout mTabLayout;
	private TabLayout.OnTabSelectedListener mOnTabSelectedListener;
	/**
	 * Handler that holds the pending delayed selection message; a new one is created on each
	 * selection.
	 */
	private Handler mHandler;
	
	/**
	 * Delay in milliseconds before onTabSelected is forwarded to the outer listener.
	 */
	private static final int TAB_SELECTED_DELY = 300;

	public WishBeenTabLayout(Context context) {
		super(context);
		init();
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public WishBeenTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Relies on every tab's tag being its custom view, as addTab sets it. Clears the activated
	 * flag on all tabs, then sets it on activeIndex only.
	 */
	private void activeTabView(int activeIndex) {
		for ( int i = 0; i < mTabLayout.getTabCount(); i++ ) {
			((View) mTabLayout.getTabAt(i).getTag()).setActivated(false);
		}
		((View) mTabLayout.getTabAt(activeIndex).getTag()).setActivated(true);
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_wishbeen_tab, this);
		mTabLayout = (ExtTabLayout) findViewById(R.id.tabs);
		mTabLayout.setTabMode(0);
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				activeTabView(tab.getPosition());
				
				if ( null != mOnTabSelectedListener ) {
					mOnTabSelectedListener.onTabReselected(tab);
				}
			}

			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				activeTabView(tab.getPosition());
				if ( null == mOnTabSelectedListener ) {
					return;
				}
				// Drops a selection still waiting in the previous handler, since messages built
				// with new Message() have what 0. Selecting A and then B within 300 ms therefore
				// delivers only B.
				if ( null != mHandler ) {
					mHandler.removeMessages(0);
				}
				// deliver the selection after a short delay
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mOnTabSelectedListener.onTabSelected((TabLayout.Tab) msg.obj);
					}
				};
				
				Message msg = new Message();
				msg.obj = tab;
				mHandler.sendMessageDelayed(msg, TAB_SELECTED_DELY);
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if ( null != mOnTabSelectedListener ) {
					mOnTabSelectedListener.onTabUnselected(tab);
				}
			}
		});
	}

	public void addTab(String tabName) {
		WishBeenTabView view = new WishBeenTabView(getContext());
		view.setText(tabName);
		addTab(view);
	}
	
	public void addTab(WishBeenTabView view) {
		TabLayout.Tab tab = mTabLayout.newTab();
		tab.setCustomView(view);
		tab.setTag(view);
		// The tab is added unselected. The first tab is selected below through selectTab, so its
		// view is activated as well.
		mTabLayout.addTab(tab, false);
		
		// The inner layout's first child holds one view per tab, so the last of them belongs to
		// the tab just added, and its padding is cleared.
		LinearLayout parentLayout = (LinearLayout) mTabLayout.getChildAt(0);
		LinearLayout childLayout = (LinearLayout) parentLayout.getChildAt(mTabLayout.getTabCount() - 1);
		childLayout.setPadding(0, 0, 0, 0);
		
		if ( mTabLayout.getTabCount() == 1 ) {
			selectTab(0);
		}
	}
	
	public int getSelectedTabPosition() {
	    return mTabLayout.getSelectedTabPosition();
	}
	
	public WishBeenTabView getTab(int pos) {
		return (WishBeenTabView)mTabLayout.getTabAt(pos).getTag();
	}
	
	public int getTabCount() {
		return mTabLayout.getTabCount();
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if ( null != mTabLayout ) {
			int pos = mTabLayout.getSelectedTabPosition();
			
			// -1 means no tab is selected, for example before any tab has been added.
			if ( pos == -1 ) {
				return;
			}
			// Re-aligns the indicator and scroll offset with the selected tab after each layout
			// pass, so the selection is restored after size changes.
			mTabLayout.setScrollPosition(pos, 0f, true);
		}
    }
	
	public void removeAllTabs() {
		mTabLayout.removeAllTabs();
	}
	
	public void scrollTo(int x) {
		mTabLayout.scrollTo(x, 0);
	}

	public void selectTab(int position) {
		// The view is activated even when position is already the selected one; only the select() call
		// is skipped then.
		activeTabView(position);
		TabLayout.Tab tab = mTabLayout.getTabAt(position);
		if ( getSelectedTabPosition() != position ) {
			tab.select();
		}
	}
	
	/**
	 * Forwards only the horizontal offset l to the event listener, replacing any listener set
	 * earlier on the inner layout.
	 */
	public void setOnScrollChangeListener(final DefaultEventListener xScrollLisnter) {
		mTabLayout.setOnScrollChanged(new ExtTabLayout.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				xScrollLisnter.onEvent(l);
			}
		});
	}
	
	public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener) {
		mOnTabSelectedListener = onTabSelectedListener;
	}
	
	public void setTabGravity(int gravity) {
		mTabLayout.setTabGravity(gravity);
	}
	
	public void setTabMode(int mode) {
		// For mode 1 the inner layout fills the width, gets a side margin of
		// Utils.getPixelFormDp(context, 4) and loses its padding, all before the mode is applied.
		if ( 1 == mode ) {
			MarginLayoutParams parent = (MarginLayoutParams) mTabLayout.getLayoutParams();
			int xMargin = Utils.getPixelFormDp(getContext(), 4);
			parent.width = FrameLayout.LayoutParams.MATCH_PARENT;
			parent.leftMargin = xMargin;
			parent.rightMargin = xMargin;
			mTabLayout.setPadding(0, 0, 0, 0);
		}
		mTabLayout.setTabMode(mode);
	}
}
