/*
 * Shows a plan's itinerary as a vertical list in a page hosted by PlanDetailActivity, reading its
 * plan data, online flag and visible-layout controller. init builds the list, its scroll
 * listeners, the comment, commerce and side buttons and the date popup, and updateView (reached
 * through selected) reloads the adapter and fills the buttons from the plan's basic info. The side
 * button maps list positions to a vertical track between sideBtnTopPoint and sideBtnBottomPoint,
 * sideItemGap pixels per item, so scrolling the list moves the button and dragging the button
 * scrolls the list. A shared dragging flag and the last scroll state decide when the button hides
 * and when the controller is re-enabled.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.common.visible.animation.FadeAnimation;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.CommentListActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.view.CommentButton;
import com.ixrilin.wishbeen.common.plan.detail.view.adapter.PlanDetailAdapter;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.PlanDateView;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

/**
 * Implements SwipeClosable so the hosting frame can ask, through the listener set in
 * initSwipeCloseLayout, whether a swipe gesture should be intercepted.
 */
public class PlanInfoView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

    /**
     * Obtained by casting the context in init, so this view can only be built inside a
     * PlanDetailActivity; any other context throws ClassCastException.
     */
    private PlanDetailActivity mActivity;

    private RecyclerView mListContent;
    private View mBtnCommerce;
    private CommentButton mBtnComment; //답글보기
    private VisibleLayout mSideBtn;

    private PlanDetailAdapter mPlanInfoAdapter;
    private PlanDateView mPlanDateView;

    private ExtLinearLayoutManager mLayoutManager;
    private VisibleLayoutController mVisibleLayoutController;
    /**
     * Top y of the side button's track: the list's top padding plus 2dp, also applied as the
     * button's top margin.
     */
    private int sideBtnTopPoint;
    /**
     * Bottom y of the side button's track, computed once after the first layout and zero until
     * then.
     */
    private float sideBtnBottomPoint;
    /**
     * Pixels of track per list item, (bottom - top) / item count; e.g. bottom 1600, top 100 and 30
     * items give 50. This is float division, so an empty list yields infinity rather than an
     * exception.
     */
    private float sideItemGap;

    /**
     * True while the side button is being dragged; it stops scroll-driven repositioning, blocks
     * the delayed hide and controller re-enable, and is cleared on ACTION_UP.
     */
    private boolean mIsSideBtnDragging = false;

    /**
     * Set on the first downward scroll; until then onScrolled ignores events, so the side button
     * never appears before the user has scrolled down once.
     */
    private boolean isFirstScrolled;
    /**
     * Kept equal to the latest isBottom report from the bottom listener, and read by the swipe
     * interception rule.
     */
    private boolean mIsScrollBottom = false;

    private PrevEventFilter prevEventFilter;

    /**
     * Last RecyclerView scroll state: -1 before any event, 0 idle, and forced to 2 by each
     * onScrolled that passes the first-scroll check; hideSideBtn only hides while it is 0.
     */
    public int currentScrollState = -1;

    public PlanInfoView(Context context) {
        super(context);
        init();
    }

    public PlanInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating into this view must come first, since every findViewById below searches the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_detail, this);

        mActivity = (PlanDetailActivity) getContext();

        mListContent = findViewById(R.id.lv_plan_detail);

        mLayoutManager = new ExtLinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        mListContent.setLayoutManager(mLayoutManager);

        mVisibleLayoutController = mActivity.getVisibleLayoutController();
        // The controller listener is registered before mScrollListener, so scroll events reach the
        // controller first.
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener scrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, mVisibleLayoutController);
        mListContent.addOnScrollListener(scrollListener);
        mListContent.addOnScrollListener(mScrollListener);

        // The callback assigns false and then true when isBottom holds, so the flag always ends
        // equal to isBottom.
        RecyclerViewUtils.OnScrollBottomListener scrollBottomListener = new RecyclerViewUtils.OnScrollBottomListener(mLayoutManager, new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isBottom) {
                mIsScrollBottom = false;
                if (isBottom) {
                    mIsScrollBottom = true;
                }
            }
        });
        mListContent.addOnScrollListener(scrollBottomListener);

        //답글보기 버튼
        mBtnComment = findViewById(R.id.button_comment);
        // Kept invisible until updateView shows it, which happens only in online mode.
        mBtnComment.setVisibility(View.INVISIBLE);

        if (mActivity.isOnlineMode) {
            FadeAnimation visibleAnimation = new FadeAnimation();

            mBtnComment.setConfig(visibleAnimation);
            mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plan id is read from the activity's launch intent at click time and
                    // forwarded to the comment list.
                    String planId = mActivity.getIntent().getStringExtra("planId");
                    Intent intent = new Intent(getContext(), CommentListActivity.class);
                    intent.putExtra("planId", planId);
                    getContext().startActivity(intent);

                    sendEvent("plan", "comment", planId);
                }
            });

            //답글에서 진입한 경우 바로 답글 목록으로 이동
            String from = mActivity.getIntent().getStringExtra("from");
            // When the activity was opened with from="comment", the comment list is opened right
            // away during construction.
            if ("comment".equals(from)) {
                mBtnComment.performClick();
            }
        }

        //가격비교하기 버튼
        mBtnCommerce = findViewById(R.id.plan_bot_commerce);
        // Stays hidden unless updateView finds a commerce node in online mode.
        mBtnCommerce.setVisibility(View.INVISIBLE);

        //사이드 버튼
        mSideBtn = findViewById(R.id.fab_plan);
        FadeAnimation visibleAnimation = new FadeAnimation(500);
        mSideBtn.setConfig(visibleAnimation);
        mSideBtn.setVisibility(View.GONE);
        // Both gone and hidden; setSideBtn calls show() once the list scrolls or the button is
        // dragged.
        mSideBtn.hide();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSideBtn.getLayoutParams();
        int topPadding = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
        // Top padding equal to the action bar height keeps the first item below the bar; the side
        // button's top point is derived from the same value.
        mListContent.setPadding(mListContent.getPaddingLeft(), topPadding, mListContent.getPaddingRight(), mListContent.getPaddingBottom());

        mPlanInfoAdapter = new PlanDetailAdapter(mActivity);
        mListContent.setAdapter(mPlanInfoAdapter);

        prevEventFilter = new PrevEventFilter(1000);

        // E.g. a 168px bar and 2dp at 3x density (6px) put the button's top point at 174.
        sideBtnTopPoint = topPadding + Utils.getPixelFormDp(getContext(), 2);
        params.topMargin = sideBtnTopPoint;
        mSideBtn.setLayoutParams(params);

        mSideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics category depends on the mode, "plan" online and "planDownload"
                // otherwise.
                sendEvent(mActivity.isOnlineMode ? "plan" : "planDownload", "scheduleView", mActivity.planInfo.getPlanId());

                int offset = 0;
                int toPos = mLayoutManager.findFirstVisibleItemPosition();
                // Asks the activity to bring the first visible item to the top with zero offset.
                mActivity.setTopItem(offset, toPos);
            }
        });
        mSideBtn.setOnTouchListener(mSideBtnTouchListener);

        // The button's height is only known after layout, so the bottom point is computed here.
        mSideBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the bottom point is nonzero, later layout passes return immediately.
                if (sideBtnBottomPoint != 0) {
                    return;
                }

                Utils.removeOnGlobalLayoutListener(mSideBtn, this);
                Point screenSize = Utils.getScreenSize((Activity) getContext());
                int handleBottomMargin = getResources().getDimensionPixelSize(R.dimen.plan_handle_bottom_margin);
                int margin = Utils.getPixelFormDp(getContext(), 4) + handleBottomMargin;
                // E.g. screen height 1920, 4dp at 3x (12px) plus a 48px handle margin gives 60,
                // and a 150px button gives a bottom point of 1710.
                sideBtnBottomPoint = screenSize.y - margin - mSideBtn.getHeight();
                sideItemGap = (sideBtnBottomPoint - sideBtnTopPoint) / mPlanInfoAdapter.getItemCount();
            }
        });

        FrameLayout layout = findViewById(R.id.holder_date_popup);
        mPlanDateView = new PlanDateView(mActivity, layout);
        mPlanDateView.setAlpha(0.9F);
    }

    @Override
    public void setParam(Object param) {
    }

    @Override
    public void initSwipeCloseLayout() {
        // Touches whose end lies on the side button are never intercepted, so dragging it is not
        // taken as a swipe-to-close.
        getBaseActivity().getFrameLayout().setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent start, MotionEvent end) {
                if (BaseView.isPositionContaining(mSideBtn, end.getRawX(), end.getRawY())) {
                    return false;
                }
                // start.y > end.y means the finger moved up; the swipe is taken only then, and
                // only when the list is at its bottom or cannot scroll.
                boolean isScrollUp = start.getY() > end.getY();
                return isScrollUp && (mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent));
            }
        });
    }

    public void recycle() {
        mPlanInfoAdapter.recycle();
    }

    @Override
    public void selected() {
        // Any exception from updateView is caught here and shown as a retry dialog whose text
        // depends on the online flag.
        try {
            if (mActivity.planInfo == null) {
                return;
            }

            updateView();
        } catch (Exception e) {
            if (mActivity.isOnlineMode) {
                mActivity.dialogs.showSimpleDialog(R.string.plan_data_error_retry);
            } else {
                mActivity.dialogs.showSimpleDialog(R.string.plan_data_error_retry_download);
            }
        }
    }

    private boolean setSideBtn(int index) {
        // An empty adapter returns false so onScrolled leaves the button where it is; otherwise
        // the button is shown and labelled with the item's day number and date string.
        if (mPlanInfoAdapter.getItemCount() == 0) {
            return false;
        }
        mSideBtn.show();
        PlanListItem item = mPlanInfoAdapter.getItem(index);
        DayInfo dayInfo = item.dayInfo;
        TextView txtDate1 = mSideBtn.findViewById(R.id.txt_date_direction1);
        txtDate1.setText(String.format(mActivity.getString(R.string.plan_cur_day), dayInfo.getDay()));
        TextView txtDate2 = mSideBtn.findViewById(R.id.txt_date_direction2);
        txtDate2.setText(dayInfo.getStrDate());

        return true;
    }

    /**
     * Inverse of the track mapping, minus one, clamped to valid indices; e.g. top 100, gap 50, y
     * 400 gives (300 / 50) - 1 = 5.
     */
    private int getItemIdxByYpos(float y) {
        int index = (int) ((y - sideBtnTopPoint) / sideItemGap) - 1;

        if (index < 0) {
            index = 0;
        } else if (index >= mPlanInfoAdapter.getItemCount()) {
            index = mPlanInfoAdapter.getItemCount() - 1;
        }
        return index;
    }

    public void setListener(DefaultEventListener<Void> editListener, DefaultEventListener<Integer> removeListener) {
        mPlanInfoAdapter.setListener(editListener, removeListener);
    }

    public void setTopView(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * The adapter gets the fold flag, then a full refresh redraws every row.
     */
    public void toggleSpotDetail(boolean isFold) {
        if (mListContent.getAdapter() != null) {
            ((PlanDetailAdapter) mListContent.getAdapter()).toggleSpotDetail(isFold);
            mListContent.getAdapter().notifyDataSetChanged();
        }
    }

    private void showDateView(int day) {
        // Negative days are ignored, day 0 hides the popup, and positive days update and show it.
        if (day < 0) {
            return;
        }

        if (day == 0) {
            mPlanDateView.hide();
        } else {
            mPlanDateView.setDay(day);
            mPlanDateView.show();
        }
    }

    private void delayAndEnableVisibleController() {
        Handler handler = new Handler();
        // After 500 ms the controller is re-enabled unless a new drag has started in the meantime;
        // the Handler posts to the looper of the calling thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (!mIsSideBtnDragging) {
                        mVisibleLayoutController.setEnabled(true);
                    }
                }
            }
        }, 500);
    }

    private void hideSideBtn() {
        // The listener is handed to the event filter; when it fires, the hide is posted to the
        // button's queue and happens only if no drag is active and scrolling is idle.
        PrevEventFilter.EventListener prevHideListener = new PrevEventFilter.EventListener() {
            @Override
            public void onEvent(Object object) {
                mSideBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsSideBtnDragging && currentScrollState == 0) {
                            mSideBtn.hide();
                        }
                    }
                });
            }
        };

        prevEventFilter.push(prevHideListener);
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                isFirstScrolled = true;
            }

            if (!isFirstScrolled) {
                return;
            }

            currentScrollState = 2;

            if (mListContent.getAdapter() == null) {
                return;
            }

            if (mIsSideBtnDragging) {
                return;
            }

            // The button is placed at firstIndex * gap + top; e.g. index 4, gap 50 and top 100 put
            // it at y 300.
            int firstItemIndex = mLayoutManager.findFirstVisibleItemPosition();

            float tempY = firstItemIndex * sideItemGap + sideBtnTopPoint;
            if (setSideBtn(firstItemIndex)) {
                mSideBtn.setY(tempY);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Every state change is recorded, and reaching idle (0) schedules the button's hide.
            currentScrollState = newState;
            // 0: 스크롤 정지 상태
            if (newState == 0) {
                hideSideBtn();
            }
        }
    };

    //============
    // SideBar
    //============

    private View.OnTouchListener mSideBtnTouchListener = new View.OnTouchListener() {
        // Finger offset inside the button at ACTION_DOWN, subtracted from raw y so the button's
        // top follows the finger without jumping.
        public float startY = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The controller is first told to scroll up and then disabled, so the drag
                    // does not toggle it; the popup shows the day of the item under the button's
                    // top.
                    mVisibleLayoutController.scrollUp();
                    mVisibleLayoutController.setEnabled(false);

                    startY = event.getY();
                    float tempY = event.getRawY() - startY;

                    final int index = getItemIdxByYpos(tempY);
                    int day = mPlanInfoAdapter.getItem(index).dayInfo.getDay();
                    showDateView(day);

                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

                    break;
                case MotionEvent.ACTION_MOVE:
                    tempY = event.getRawY() - startY;
                    // tempY is clamped to the track; inside it, a drag only begins once the finger
                    // is above the button or within its lowest 10dp, and once begun it continues.
                    if (sideBtnTopPoint > tempY) {
                        mIsSideBtnDragging = true;
                        tempY = sideBtnTopPoint;
                        v.setY(tempY);
                    } else if (sideBtnBottomPoint < tempY) {
                        mIsSideBtnDragging = true;
                        tempY = sideBtnBottomPoint;
                        v.setY(tempY);
                    } else {
                        int minValue = v.getHeight() - Utils.getPixelFormDp(mActivity, 10);
                        if (mIsSideBtnDragging || event.getY() < 0 || event.getY() > minValue) {
                            mIsSideBtnDragging = true;
                            v.setY(tempY);
                        }
                    }

                    if (mIsSideBtnDragging) {
                        // While dragging, the list scrolls to the item under the button, and the
                        // label and date popup follow; reaching item 0 also calls the controller's
                        // scrollUp.
                        final int moveItemIdx = getItemIdxByYpos(tempY);
                        mLayoutManager.scrollToPositionWithOffset(moveItemIdx, 0);
                        setSideBtn(moveItemIdx);

                        if (moveItemIdx == 0) {
                            mVisibleLayoutController.scrollUp();
                        }

                        int day2 = mPlanInfoAdapter.getItem(moveItemIdx).dayInfo.getDay();
                        showDateView(day2);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // On release the controller is re-enabled after a delay, the popup hides, a
                    // hide is scheduled, and if the last item is fully visible the controller's
                    // scrollDown is called.
                    delayAndEnableVisibleController();

                    mPlanDateView.hide();

                    hideSideBtn();

                    int lastItemIndex = mPlanInfoAdapter.getItemCount() - 1;
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == lastItemIndex) {
                        mVisibleLayoutController.scrollDown();
                    }

                    if (mIsSideBtnDragging) {
                        mIsSideBtnDragging = false;
                    }
                    break;
            }

            // Every event is consumed, including actions not handled above.
            return true;
        }
    };

    public void updateView() {
        // The bottom flag is reset and the gap is recomputed for the reloaded item count before
        // the list is redrawn.
        mIsScrollBottom = false;
        mPlanInfoAdapter.resetList();
        sideItemGap = (sideBtnBottomPoint - sideBtnTopPoint) / mPlanInfoAdapter.getItemCount();
        final PlanInfo.BasicInfo basicInfo = mActivity.planInfo.getBasicInfo();

        // notify
        mListContent.getAdapter().notifyDataSetChanged();

        String strStartDate = basicInfo.getStartDate();
        // An empty start date skips initializing the date popup.
        if (!strStartDate.equals("")) {
            mPlanDateView.initialize(strStartDate);
        }

        // The adapter receives the negation of the plan's isFold flag.
        mPlanInfoAdapter.toggleSpotDetail(!basicInfo.isFold());

        if (mActivity.isOnlineMode) {
            if (basicInfo.getCommerceNode() != null) {
                // The lower-cased app type is used both in the URL query and as the analytics
                // action.
                final String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
                try {
                    // The query suffix is appended with '&'; e.g. app type "x" adds
                    // "&osType=android&appType=x".
                    final String url = Initializer.getInstance().requestHostRoot + basicInfo.getCommerceNode().get("url").asText()
                            + String.format("&osType=android&appType=%s", appType);

                    String btnLabel = basicInfo.getCommerceNode().get("buttonText").asText();

                    final String categoryData = basicInfo.getCommerceNode().get("_id").asText();

                    TextView commerceText = mBtnCommerce.findViewById(R.id.tv_plan_commerce);
                    commerceText.setText(btnLabel);
                    mBtnCommerce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WishBeenUtils.doActionByUrl(getContext(), url, mActivity.planInfo.getCampaignId());

                            String category = "commerce[" + categoryData + "]";
                            String detail = "plan[" + basicInfo.getPlanId() + "]";
                            sendEvent(category, appType, detail);
                        }
                    });
                } catch (Exception e) {
                    // A failure while reading the commerce node is only printed, and the button is
                    // still made visible below.
                    e.printStackTrace();
                }

                mBtnCommerce.setVisibility(View.VISIBLE);
            }

            // A non-numeric count throws NumberFormatException, which reaches the catch in
            // selected and shows the retry dialog.
            int commentCnt = Integer.parseInt(basicInfo.getCommentCnt());
            mBtnComment.setData(commentCnt);
            mBtnComment.setVisibility(View.VISIBLE);
        }
    }
}
