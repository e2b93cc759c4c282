/*
 * Base fragment that gives subclasses a loading overlay, an optional go-to-top button and pause
 * tracking. It registers with the host activity's broadcasts from onViewCreated until
 * onDestroyView. The host is cast to BaseActivity in onCreate, and exception handling and event
 * sending are passed on to it. Loading requests are kept in a flag, so a request made before the
 * view exists is replayed once the view is created. setBtnGoToTop only stores its arguments, and
 * the button is built in onViewCreated, so it must be called before that. The broadcast callbacks
 * are empty defaults for subclasses to override.
 */
package com.ixrilin.wishbeen.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

public abstract class BaseFragment extends Fragment implements ScreenPage,
		BroadcastHandler.IBroadCastReceiver {
	private boolean mHasBtnGoToTop = false;
	private BaseActivity mActivity;
	private DefaultEventListener<Void> mOnBtnGoToTopClickListener;
	private RecyclerView mListContent;
	private VisibleLayoutController mVisibleLayoutController;
	private WishBeenLoadingView mLoadingLayout;
	/**
	 * Holds the latest show or hide request even while there is no root view, so onViewCreated can
	 * add the overlay again.
	 */
	private boolean isShowingLoadingView = false;
	private View mRootView;
	private int mPaddingBottomInDp;
	/**
	 * Starts true, so the fragment counts as paused until its first onResume.
	 */
	private boolean isPaused = true;

	@Override
	public BaseActivity getBaseActivity() {
		return mActivity;
	}

	@Override
	public FragmentManager getScreenFragmentManager() {
		return getChildFragmentManager();
	}

	@Override
	public void handleException(Exception e, OnDialogBtnClickListener listener) {
		getBaseActivity().handleException(e, listener);
	}

	/**
	 * The flag is cleared before the null check, so a hide that comes before the view exists
	 * cancels a pending show.
	 */
	public void hideLoadingView() {
		isShowingLoadingView = false;
		if (mRootView == null) {
			return;
		}
		// Like showLoadingView, this accepts FrameLayout and its subclasses as root.
		if (!(mRootView instanceof FrameLayout)) {
			throw new RuntimeException(
					"The root view of Fragment must be FrameLayout to hide LoadingView!!");
		}
		FrameLayout rootView = (FrameLayout) mRootView;
		rootView.removeView(mLoadingLayout);
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public void onCommonBroadcast(int action, Object obj) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host is not a BaseActivity. onViewCreated,
		// onDestroyView and sendEvent rely on mActivity.
		mActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onDestroyView() {
		// Unregisters before super, pairing with addBroadCastReceiver in onViewCreated, so the
		// fragment only receives broadcasts while it has a view.
		mActivity.removeBroadCastReceiver(this);
		super.onDestroyView();
	}

	@Override
	public void onLocalChanged() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {

	}

	@Override
	public void onNotification(int type) {
	}

	@Override
	public void onOfflinePlanDeleted() {
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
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
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onServiceUpdated(String serviceId) {
	}

	@Override
	public void onSignCompleted(boolean resultOk) {
	}

	@Override
	public void onSpotUpdated(String id, int total) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.addBroadCastReceiver(this);
		mRootView = view;

		// A new overlay is made for each created view, because mRootView is replaced here as well.
		mLoadingLayout = new WishBeenLoadingView(getContext());
		// tagged with itself so showLoadingView can tell whether it is already attached
		mLoadingLayout.setTag(mLoadingLayout);
		if (mHasBtnGoToTop) {
			// This is an exact class check, so a root that is a FrameLayout subclass throws here,
			// unlike in the loading-view checks.
			if (!mRootView.getClass().equals(FrameLayout.class)) {
				throw new RuntimeException(
						"The root view of Fragment must be FrameLayout to add GoToTopButton!!");
			}
			FrameLayout rootView = (FrameLayout) view;
			final VisibleLayout btnGoToTop = WishBeenUtils
					.createBtnGoToTopView(rootView);
			if (mVisibleLayoutController != null) {
				mVisibleLayoutController
						.addVisibleLayout(btnGoToTop, false);
			}
			// The extra bottom margin, given in dp, is converted to pixels and added to the
			// button's own bottom padding. The two-argument setBtnGoToTop passes 0 dp.
			int paddingBottom = btnGoToTop.getPaddingBottom()
					+ Utils.getPixelFormDp(getContext(), mPaddingBottomInDp);
			btnGoToTop.setPadding(btnGoToTop.getPaddingLeft(),
					btnGoToTop.getPaddingTop(), btnGoToTop.getPaddingRight(),
					paddingBottom);
			btnGoToTop.findViewById(R.id.btn_go_to_top).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// stopScroll comes before scrollToPosition so a running fling does not
							// carry the list away from the top again. mListContent must be
							// non-null by the time the button is clicked.
							mListContent.stopScroll();
							mListContent.scrollToPosition(0);
							if (mVisibleLayoutController != null) {
								mVisibleLayoutController.scrollUp();
							}
							if (mOnBtnGoToTopClickListener != null) {
								// The listener's type is Void, so it always receives null.
								mOnBtnGoToTopClickListener.onEvent(null);
							}
						}
					});

		}

		// Replays a showLoadingView call made before this view was created.
		if (isShowingLoadingView) {
			showLoadingView();
		}
	}

	public void sendEvent(String category, String action, String label) {
		mActivity.sendEvent(category, action, label);
	}

	/**
	 * Only records the settings. The button appears at the next onViewCreated, so calling this
	 * afterwards has no visible effect until the view is created again.
	 */
	public void setBtnGoToTop(final RecyclerView listContent,
			final VisibleLayoutController visibleLayoutController,
			final DefaultEventListener<Void> onClickListener,
			int paddingBottomInDp) {
		mHasBtnGoToTop = true;
		mOnBtnGoToTopClickListener = onClickListener;
		mListContent = listContent;
		mVisibleLayoutController = visibleLayoutController;
		mPaddingBottomInDp = paddingBottomInDp;
	}

	/**
	 * Default entry point, equivalent to showLoadingView(false).
	 */
	@Override
	public void showLoadingView() {
		showLoadingView(false);
	}

	@Override
	public void handleException(Exception e) {
		getBaseActivity().handleException(e);
	}

	/**
	 * Returns early when there is no view, since the flag keeps the request, or when the
	 * self-tagged overlay is already in the hierarchy. Without that check, adding a view that
	 * already has a parent would throw IllegalStateException.
	 */
	public void showLoadingView(boolean isRefreshing) {
		isShowingLoadingView = true;
		if (mRootView == null) {
			return;
		}
		if (mRootView.findViewWithTag(mLoadingLayout) != null) {
			return;
		}
		if (!(mRootView instanceof FrameLayout)) {
			throw new RuntimeException(
					"The root view of Fragment must be FrameLayout to show LoadingView!!");
		}
		((FrameLayout) mRootView).addView(mLoadingLayout);
	}

	public void setBtnGoToTop(final RecyclerView listContent,
			final VisibleLayoutController visibleLayoutController) {
		setBtnGoToTop(listContent, visibleLayoutController, null, 0);
	}
}
