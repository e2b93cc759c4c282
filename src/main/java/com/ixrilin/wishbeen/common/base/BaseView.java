/*
 * FrameLayout base for custom views. It listens to the host BaseActivity's broadcasts while
 * attached to a window, shows a lazily created loading overlay, and can add a go-to-top button for
 * a RecyclerView. The context must be a BaseActivity, because getBaseActivity, sendEvent and the
 * attach and detach hooks all cast it. The broadcast callbacks are empty defaults.
 */
package com.ixrilin.wishbeen.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

public abstract class BaseView extends FrameLayout implements
		BroadcastHandler.IBroadCastReceiver {
	/**
	 * Created on the first showLoadingView call, then only switched between VISIBLE and GONE and
	 * never removed.
	 */
	private View mLoadingView;

	public BaseView(Context context) {
		super(context);
		init();
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getContext();
	}

	/**
	 * Does nothing if the overlay has never been shown.
	 */
	public void hideLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(GONE);
		}
	}

	public boolean isPositionContaining(float x, float y) {
		return isPositionContaining(this, x, y);
	}

	@Override
	public void onLocalChanged() {
	}

	@Override
	public void onNotification(int state) {
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped in edit mode, so the layout preview, whose context is not a BaseActivity, never
		// reaches the cast.
		if (!isInEditMode()) {
			((BaseActivity) getContext()).addBroadCastReceiver(this);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Mirrors onAttachedToWindow, so each registration is removed on detach.
		if (!isInEditMode()) {
			((BaseActivity) getContext()).removeBroadCastReceiver(this);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand updateCommand) {
	}

	@Override
	public void onOfflinePlanDeleted() {
	}

	@Override
	public void onCommonBroadcast(int action, Object obj) {
	}

	@Override
	public void onPlanDownloaded(int planId, int totalLineCount,
			String filePath, int downloadedLine, int status) {
	}

	@Override
	public void onPlanUpdated(String id, BroadcastHandler.CRUDCommand command) {
	}

	@Override
	public void onPostUpdated(String id, BroadcastHandler.CRUDCommand command) {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onServiceUpdated(String id) {
	}

	@Override
	public void onSignCompleted(boolean resultOk) {
	}

	@Override
	public void onSpotUpdated(String id, int total) {
	}

	public void sendEvent(String category, String action, String label) {
		getBaseActivity().sendEvent(category, action, label);
	}

	public void setBtnGoToTop(final RecyclerView listContent,
			final VisibleLayoutController visibleLayoutController) {
		setBtnGoToTop(listContent, visibleLayoutController, null, 0);
	}

	public void showLoadingView() {
		if (mLoadingView == null) {
			// addView puts the overlay last, so FrameLayout draws it above the existing children.
			mLoadingView = new WishBeenLoadingView(getContext());
			addView(mLoadingView);
		} else {
			mLoadingView.setVisibility(VISIBLE);
		}

	}

	private void init() {
	}

	/**
	 * Uses strict bounds, so points on an edge count as outside. Position comes from getX and
	 * getY, which include translation, and size from the measured size. For example, with x = 10
	 * and width 100, x = 50 is inside while 10 and 110 are not.
	 */
	public static boolean isPositionContaining(View view, float x, float y) {
		return x > view.getX() && x < view.getX() + view.getMeasuredWidth()
				&& y > view.getY() && y < view.getY() + view.getMeasuredHeight();
	}

	/**
	 * Unlike BaseFragment, this builds the button at once on this view and puts the click listener
	 * on the returned VisibleLayout itself. listContent must be non-null when the button is
	 * clicked.
	 */
	public void setBtnGoToTop(final RecyclerView listContent,
			final VisibleLayoutController visibleLayoutController,
			final DefaultEventListener<Void> onClickListener,
			int paddingBottomInDp) {
		final VisibleLayout btnGoToTop = WishBeenUtils
				.createBtnGoToTopView(this);
		int paddingBottom = btnGoToTop.getPaddingBottom()
				+ Utils.getPixelFormDp(getContext(), paddingBottomInDp);
		btnGoToTop.setPadding(btnGoToTop.getPaddingLeft(),
				btnGoToTop.getPaddingTop(), btnGoToTop.getPaddingRight(),
				paddingBottom);
		if (visibleLayoutController != null) {
			visibleLayoutController.addVisibleLayout(btnGoToTop, false);
		}

		btnGoToTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listContent.stopScroll();
				listContent.scrollToPosition(0);
				if (visibleLayoutController != null) {
					visibleLayoutController.scrollUp();
				}
				if (onClickListener != null) {
					onClickListener.onEvent(null);
				}
			}
		});
	}
}
