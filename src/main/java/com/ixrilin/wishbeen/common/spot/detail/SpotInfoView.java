/*
 * Shows a spot's details as a vertical list inside the spot detail activity, and takes all of its
 * data and click listeners from that activity's fields. The first time the page is selected with
 * spot data present, update fills the adapter from the activity's spot, post, extra-spot and
 * extra-plan nodes. When the spot has a commerce entry, update also shows a bottom call-to-action
 * button. Two scroll listeners on the list track whether it has reached the bottom and drive the
 * action bar's visibility controller. The swipe-close hook reads that bottom flag, so an upward
 * drag closes the page only when the list can't scroll further.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

public class SpotInfoView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

    private View mBtnCta;
    private RecyclerView mListContent;
    private SpotInfoAdapter mAdapter;
    private ExtLinearLayoutManager mLayoutManager;

    private WishBeenDefaultActionBar mActionBar;
    private VisibleLayoutController mVisibleLayoutController;

    /**
     * Set only after a successful update in selected(); once true, later selections don't rebuild
     * the list, and only onSpotUpdated does.
     */
    public boolean isSelected  = false;
    private SpotDetailActivity mActivity;
    /**
     * Written by the bottom-scroll listener and read by the swipe-close interceptor.
     */
    private boolean mIsScrollBottom = false;

    public SpotInfoView(Context context) {
        super(context);
        init();
    }

    public SpotInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_info, this);
        // The context must be a SpotDetailActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (SpotDetailActivity) getContext();
        mActionBar = (WishBeenDefaultActionBar) mActivity.getTopActionBar();
        mListContent = (RecyclerView) findViewById(R.id.list_content);
        mLayoutManager = new ExtLinearLayoutManager(getContext());
        mLayoutManager.setSaveState(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mListContent.setLayoutManager(mLayoutManager);

        mVisibleLayoutController = new VisibleLayoutController();
        // The activity's action bar is the layout whose visibility follows list scrolling through
        // the listener added next.
        mVisibleLayoutController.addVisibleLayout(mActionBar);

        mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, mVisibleLayoutController));

        RecyclerViewUtils.OnScrollBottomListener scrollBottomListener
                = new RecyclerViewUtils.OnScrollBottomListener(mLayoutManager, new DefaultEventListener<Boolean>() {

            @Override
            public void onEvent(Boolean aBoolean) {
                // The flag is reset on every event, so it is true only while the latest event
                // reports the bottom reached.
                mIsScrollBottom = false;
                if (aBoolean) {
                    mIsScrollBottom = true;
                }
            }
        });

        mListContent.addOnScrollListener(scrollBottomListener);

        // Top padding keeps the first item clear of the action bar: action_bar_height2 by default,
        // or action_bar_height when the activity's mOnOffType is 2.
        final int interval = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
        int top = interval;

        if (mActivity.mOnOffType == 2) {
            top = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }

        mListContent.setPadding(mListContent.getPaddingLeft(),
                top,
                mListContent.getPaddingRight(),
                mListContent.getPaddingBottom());

        mAdapter = new SpotInfoAdapter(mActivity, mActivity.mOnOffType);
        mAdapter.setOnClickListener(mActivity.mPostMoreClickListener,
                mActivity.mSpotMoreClickListener,
                mActivity.mPlanMoreClickListener);
        mListContent.setAdapter(mAdapter);

        mBtnCta = findViewById(R.id.btn_cta);
        // INVISIBLE still takes layout space; update makes the button visible only when the spot
        // has a commerce entry.
        mBtnCta.setVisibility(View.INVISIBLE);
        setBtnGoToTop(mListContent, mVisibleLayoutController);
    }

    private void update() {

        // The result is handed to the adapter together with the spot data.
        boolean isMySpot = mActivity.mSpotType == SpotDetailActivity.TYPE_NOTE_MY_SPOT;

        // Builds the button target as host root + commerce url + "&osType=android&appType=" + the
        // lowercased app type.
        if (mActivity.mNodeSpot.get("commerce") != null) {


            String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();

            final String url = Initializer.getInstance().requestHostRoot
                    + mActivity.mNodeSpot.get("commerce").get("url").asText()
                    + String.format("&osType=android&appType=%s", appType);

            mBtnCta.setVisibility(View.VISIBLE);

            String buttonTitle = mActivity.mNodeSpot.get("commerce").get("buttonText").asText();

            final String commerceId = mActivity.mNodeSpot.get("commerce").get("_id").asText();


            TextView text = (TextView) findViewById(R.id.txt_cta_title);
            text.setText(buttonTitle);

            mBtnCta.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the URL with the activity's campaign id, then sends an event
                    // labelled commerce[id], the app type and spot[id].
                    WishBeenUtils.doActionByUrl(getContext(), url, mActivity.getCampaignId());

                    sendEvent("commerce[" + commerceId + "]",
                            appType,
                            "spot[" + mActivity.mSpotId + "]");

                }
            });
        }

        mActivity.mWishBeenAction.setNodeSpot(mActivity.mNodeSpot);

        // The adapter is cleared first so that repeated updates from onSpotUpdated replace rows
        // instead of adding more.
        mAdapter.clearAll();

        // The button height goes to the adapter only when commerce exists, and is 0 otherwise; it
        // is also 0 if the button hasn't been measured yet.
        int btBtnHeight = 0;
        if (mActivity.mNodeSpot.has("commerce")) {
            btBtnHeight = findViewById(R.id.btn_cta).getMeasuredHeight();
        }

        mAdapter.setData(mActivity.mNodeSpot,
                mActivity.mNodePosts,
                mActivity.mNodeExtraSpots,
                mActivity.mNodeExtraPlans,
                mActivity.mSpotEventActionListener,
                mActivity.mOnImageClickListener,
                isMySpot,
                btBtnHeight);


        // Extra layout space is three screen heights, e.g. 5760 px on a 1920 px tall screen.
        mLayoutManager.setExtraLayoutSpaceWithClearAfterLoading(Utils.getScreenSize((Activity) getContext()).y * 3);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setParam(Object o) {

    }

    @Override
    public void initSwipeCloseLayout() {
        // The interceptor is installed on the hosting base activity's frame layout, not on this
        // view.
        getBaseActivity().getFrameLayout().setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent downEvent, MotionEvent moveEvent) {
                // An upward drag, measured from the first down event, is taken for swipe-close
                // only at the list bottom or when the list cannot scroll; otherwise the list keeps
                // it.
                if (downEvent.getY() > moveEvent.getY() && (mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent))) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSpotUpdated(String spotId, int requesterHashCode) {
        // Rebuilds the list on every spot update, whether or not the page has been selected;
        // spotId and requesterHashCode are not used here.
        update();
    }

    @Override
    public void selected() {

        if (isSelected) {
            return;
        }

        // Without spot data nothing is built and isSelected stays false, so a later selection
        // tries again.
        if (mActivity.mNodeSpot == null) {
            return;
        }

        update();
        isSelected = true;
    }
}
