/*
 * Shows a paged vertical list of the plans bookmarked by the profile owner, as one page of the
 * my-page screen. init builds the list, adapter, scroll listeners and the shared request map
 * mParam, but sends no request; the first load comes from selected(), and later reloads come from
 * onPlanUpdated or a deleted bookmark, all through reset. reset empties the adapter and asks
 * appendPlans for page 0. appendPlans writes the page number and size into mParam before
 * requesting, and the load-more listener reads them back to ask for the next page. On the
 * signed-in user's own profile, rows get a delete action that asks for confirmation, removes the
 * bookmark on the server, reloads the list and broadcasts a bookmark-count update.
 */
package com.ixrilin.wishbeen.common.mypage.bookmark;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListAdapter;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.UUID;

public class BookmarkedPlanView extends ViewPage {
    /**
     * Set after the first load in selected(), so selecting the page again does not reload it.
     */
    public boolean isSelected = false;
    public MyPageFragment mMyPageFragment;
    private ExtRecyclerView mListContent;
    private PlanListAdapter mAdapter;
    /**
     * Request parameters shared by every request: the user id from init, plus the page number and
     * page size from the latest appendPlans call, which the load-more listener reads back.
     */
    private HashMap<UUID, Object> mParam;
    public RecyclerViewUtils.OnLoadMoreListener mOnLoadMoreListener;
    private VisibleLayoutController mVisibleLayoutController;
    private NoDataLayout mLayoutNoData;

    public BookmarkedPlanView(MyPageFragment MyPageFragment) {
        super(MyPageFragment.getContext());
        mMyPageFragment = MyPageFragment;
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);
        // The owner id decides whether rows get a delete action and is also the user id sent with
        // every page request.
        final String userId = mMyPageFragment.ownerId;

        mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
        mListContent.setItemAnimation();
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(getContext());
        // vertical
        layoutManager.setOrientation(1);
        mListContent.setLayoutManager(layoutManager);
        final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar();
        // The top padding is applied once the action bar has been laid out, so the first row
        // starts below the bar; the listener removes itself and runs a single time.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(actionBar, this);
                int actionBarHeight = ((WishBeenActionBar) actionBar).getActionBarHeight();
                mListContent.setPadding(mListContent.getPaddingLeft(), actionBarHeight, mListContent.getPaddingRight(), mListContent.getPaddingBottom());
            }
        });

        mAdapter = new PlanListAdapter(getContext());
        // A row click opens the plan detail screen with the plan id, onOffType 1 and the row's
        // summary JSON as a string.
        mAdapter.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
            @Override
            public void onEvent(PlanListItemView data) {
                Intent intent = new Intent(getContext(), PlanDetailActivity.class);
                intent.putExtra("planId", data.getPlanId());
                intent.putExtra("onOffType", 1);
                intent.putExtra("basicInfo", data.getSimpleNode().toString());
                getContext().startActivity(intent);
            }
        });

        /**북마크 삭제는 본인 프로필의 경우에만 보인다.*/
        if (userId.equals(User.getInstance().getId())) {
            mAdapter.setOnDeleteClickListener(new DefaultEventListener<String>() {
                @Override
                public void onEvent(final String planId) {

                    (mMyPageFragment.getBaseActivity()).dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {

                            HashMap<UUID, Object> param = new HashMap<UUID, Object>();
                            param.put(PlanRequester.Bookmark.PARAM_PLAN_ID, planId);
                            param.put(PlanRequester.Bookmark.PARAM_TYPE, "DELETE");
                            new PlanRequester.Bookmark(mMyPageFragment, param).req(new Requester.OnRequestFinishListener() {
                                @Override
                                public void onSuccess(Response response) {
                                    // Reloads as many rows as the list held before the delete,
                                    // starting at page 0. For example, with 40 rows loaded in two
                                    // pages of 20, the reload asks for page 0 with 40 per page.
                                    reset(mAdapter.getBodyItems().size());
                                    // Tells other screens that the bookmark count has changed.
                                    BroadcastHandler.sendMyInfoUpdated(getContext(), BroadcastHandler.MyInfoUpdateCommand.BOOKMARK_COUNT);
                                }
                            });
                        }
                    });

                }
            }, true);

        }

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_bookmark_01);
        mLayoutNoData.showMessage(R.string.message_no_data_bookmark_02);
        final WishBeenActionBar topActionBar = mMyPageFragment.getBaseActivity().getTopActionBar();
        mVisibleLayoutController = new VisibleLayoutController();
        // The top action bar is registered with the controller that the scroll listener and the
        // go-to-top button are given.
        mVisibleLayoutController.addVisibleLayout(topActionBar);
        mListContent.setAdapter(mAdapter);
        mOnLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager
                , new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                /** 리스트의 Foooter영역에 LoadingItem이 없는 경우 마지막 페이지임을 확인 할 수 있습니다. */
                if (mAdapter.getFooterItems().size() == 0) {
                    return;
                }
                // Paging continues from the last requested page with the same size. After
                // reset(20) it asks for page 1 with 20 rows. After a reload of 40 rows it asks for
                // page 1 with 40, which starts at row 40.
                int mainPageNum = (int) mParam.get(MyPageRequester.PlanBookmark.PARAM_PAGE_NUM);
                int nextPageNum = mainPageNum + 1;
                int perPage = (int) mParam.get(MyPageRequester.PlanBookmark.PARAM_PER_PAGE);
                appendPlans(nextPageNum, perPage);
            }
        }
        );
        mListContent.addOnScrollListener(mOnLoadMoreListener);
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener visibleScrollListener = new RecyclerViewUtils.
                OnVisibleLayoutControlScrollListener(layoutManager, mVisibleLayoutController);
        mListContent.addOnScrollListener(visibleScrollListener);


        // Starts with only the user id; appendPlans adds the page number and size before each
        // request.
        mParam = new HashMap<UUID, Object>();
        mParam.put(MyPageRequester.PlanBookmark.PARAM_USERID, userId);

        setBtnGoToTop(mListContent, mVisibleLayoutController);

        // The loading view stays visible until the first successful response hides it.
        showLoadingView();
    }

    /**
     * Stores the page number and size in mParam before the request is built, so the load-more
     * listener continues from this page.
     */
    private void appendPlans(final int pageNumber, final int perPage) {
        mParam.put(MyPageRequester.PlanBookmark.PARAM_PAGE_NUM, pageNumber);
        mParam.put(MyPageRequester.PlanBookmark.PARAM_PER_PAGE, perPage);

        new MyPageRequester.PlanBookmark(mMyPageFragment, mParam).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();

                ArrayNode plans = (ArrayNode) response.nodeData.get("plans");
                // The page size is read from the query that came back with the response, not from
                // mParam.
                int perPage = (int) response.httpQuery.getParam().get(MyPageRequester.PlanBookmark.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(mAdapter, plans, perPage, mLayoutNoData);
                mAdapter.notifyDataSetChangedWithAnimation();


            }
        });

    }

    /**
     * 현재 리스트에 보여지는 데이터만큼 리스트를 새로 갱신합니다.
     */
    private void reset(int listSize) {
        // Resets the load-more listener, empties the adapter, then requests page 0 with listSize
        // rows, so a single request brings back as many rows as were shown.
        mOnLoadMoreListener.reset();
        mAdapter.clearAll();
        appendPlans(0, listSize);
    }

    /**
     * Ignores the argument; this view gets everything it needs from the fragment.
     */
    @Override
    public void setParam(Object param) {

    }

    @Override
    public void onPlanUpdated(final String planId, final BroadcastHandler.CRUDCommand command) {
        // Reloads at least 20 rows: 5 bookmarks shown gives 20, and 35 shown gives 35.
        reset(Math.max(mAdapter.getBodyItems().size(), 20));

    }

    @Override
    public void selected() {
        // Only the first selection loads data (page 0, 20 rows). After that, the list changes only
        // through onPlanUpdated or a deleted bookmark.
        if (isSelected)
            return;

        reset(20);

        isSelected = true;
    }
}
