/*
 * Hosts one action-bar view inside an animatable layout and keeps a set of companion views placed
 * just below it. setView installs the bar view, and onMeasure records its measured height. That
 * height becomes the Y position of every registered companion view, both after the next global
 * layout and on each animation frame, when the animation's offset is added. Touch events are
 * passed to an optional listener before normal dispatch.
 */
package com.ixrilin.wishbeen.common.base.actionBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WishBeenActionBar extends VisibleLayout {
	private View mViewActionBar;
	private boolean mIsOverlay = false;
	private DefaultEventListener<MotionEvent> mListener;
	/**
	 * Views that follow the bar vertically, each kept at the bar height plus the current animation
	 * offset.
	 */
	private List<View> mListViewVisilityWith = new ArrayList<View>();
	/**
	 * Refreshed on every measure pass, and stays 0 until the first one.
	 */
	private int mMeasuredActionBarHeight;
	private DrawAnimation.Position mPosition;

	public WishBeenActionBar(Context context, DrawAnimation.Position position) {
		super(context);
		mPosition = position;
	}

	public void addViewVisilityWith(View view) {
		// Before the first measure this places the view at Y 0; the layout listener below corrects
		// it once the bar has a measured height.
		view.setY(mMeasuredActionBarHeight);
		mListViewVisilityWith.add(view);

		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so the repositioning runs once per registration.
				Utils.removeOnGlobalLayoutListener(WishBeenActionBar.this, this);
				mListViewVisilityWith.get(0).setY(mMeasuredActionBarHeight);

				for (View v : mListViewVisilityWith) {
					v.setY((float) mMeasuredActionBarHeight);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The listener only observes the event; whatever it does, dispatch still continues to the
		// superclass.
		if (mListener != null) {
			mListener.onEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	public int getActionBarHeight() {
		return mMeasuredActionBarHeight;
	}

	public DrawAnimation.Position getPosition() {
		return mPosition;
	}

	public boolean isOverlay() {
		return mIsOverlay;
	}

	@Override
	public void onAnimationUpdated(Object arg) {
		super.onAnimationUpdated(arg);

		if (mListViewVisilityWith.size() > 0) {
			for (View v : mListViewVisilityWith) {
				// arg is unboxed as a Float offset; for example, a bar height of 120 and an offset
				// of -30 place each view at Y 90.
				v.setY(mMeasuredActionBarHeight + (float) arg);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reads the bar view, so setView must have run before the first measure pass.
		mMeasuredActionBarHeight = mViewActionBar.getMeasuredHeight();
	}

	public void setOnDispatchTouchEvent(DefaultEventListener<MotionEvent> listener) {
		mListener = listener;
	}

	public void setOverlay(boolean isOverlay) {
		mIsOverlay = isOverlay;
	}

	public void setShadow() {
		ViewGroup viewShadow = new FrameLayout(getContext());
		viewShadow.setBackgroundResource(R.drawable.actionbar_shadow);
		this.addView(viewShadow);

		viewShadow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewShadow.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public View setView(View view) {
		ViewGroup viewParent = (ViewGroup) view.getParent();

		// A view still attached to another parent is detached first, because a view can have only
		// one parent.
		if (viewParent != null) {
			viewParent.removeView(view);
		}

		mViewActionBar = view;
		addView(view);
		return mViewActionBar;
	}

	public View setView(int layoutId) {
		try {
			// Inflated with this layout as parent so its layout params come from here, but left
			// unattached; setView(View) does the attaching.
			mViewActionBar = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		} catch (ClassCastException e) {
			throw new RuntimeException("ActionBar root layout must be a FrameLayout.");
		}

		return setView(mViewActionBar);
	}

}
