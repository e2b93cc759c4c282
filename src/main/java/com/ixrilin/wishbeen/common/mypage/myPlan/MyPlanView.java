/*
 * Shows a paged vertical list of the plans owned by the profile owner, as one page of the my-page
 * screen. It is driven like the bookmark page: init wires the views and the shared request map
 * mParam without sending a request, and reset clears the list and has appendPlans request page 0.
 * The load-more listener reads the last page number and size from mParam to ask for the next page.
 * When the owner is the signed-in user, mIsMyPlan is true, and each page-0 response adds a header
 * row. The inner adapter builds that row as a button that opens new-plan registration. Row deletes
 * go through PlanTransactionHelper.
 */
package com.ixrilin.wishbeen.common.mypage.myPlan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListAdapter;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanTransactionHelper;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.UUID;

public class MyPlanView extends ViewPage {
    private MyPageFragment mMyPageFragment;
    private ExtRecyclerView mListContent;
    private MyPlanListAdapter mAdapter;
    private HashMap<UUID, Object> mParam;
    public RecyclerViewUtils.OnLoadMoreListener mOnLoadMoreListener;
    private VisibleLayoutController mVisibleLayoutController;
    private NoDataLayout mLayoutNoData;

    /**
     * True only when the owner id is non-null and equals the signed-in user's id. It controls
     * whether the header row is added and what view it gets.
     */
    private boolean mIsMyPlan = false;
    public boolean isSelected = false;

    public MyPlanView(MyPageFragment MyPageFragment) {
        super(MyPageFragment.getContext());
        mMyPageFragment = MyPageFragment;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this);
        final String userId = mMyPageFragment.ownerId;
        // A null owner id leaves mIsMyPlan false; the list is still requested, with a null owner.
        if (userId != null) {
            mIsMyPlan = userId.equals(User.getInstance().getId());
        }
        mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
        mListContent.setItemAnimation();
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(getContext());
        // vertical
        layoutManager.setOrientation(1);
        mListContent.setLayoutManager(layoutManager);
        final WishBeenActionBar actionBar = mMyPageFragment.getBaseActivity().getTopActionBar();

        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(actionBar, this);
                int actionBarHeight = ((WishBeenActionBar) actionBar).getActionBarHeight();
                mListContent.setPadding(mListContent.getPaddingLeft(), actionBarHeight, mListContent.getPaddingRight(), mListContent.getPaddingBottom());
            }
        });

        mAdapter = new MyPlanListAdapter(getContext());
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

        // Every profile's rows hand deletes to PlanTransactionHelper, with no confirmation dialog
        // and no reload here; the list is reloaded when onPlanUpdated is called.
        mAdapter.setOnDeleteClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(final String planId) {
                new PlanTransactionHelper(mMyPageFragment.getBaseActivity(), null).deletePlanData(planId);
            }
        }, false);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_plan_list_01);
        mLayoutNoData.showMessage(R.string.message_no_data_plan_list_02);

        final WishBeenActionBar topActionBar = mMyPageFragment.getBaseActivity().getTopActionBar();
        mVisibleLayoutController = new VisibleLayoutController();
        mVisibleLayoutController.addVisibleLayout(topActionBar);
        mListContent.setAdapter(mAdapter);

        // Ignores scroll events once the footer is empty. Otherwise it asks for the page after the
        // last requested one with the same size; for example, page 0 with 20 rows leads to page 1
        // with 20.
        mOnLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager
                , new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                /** 리스트의 Foooter영역에 LoadingItem이 없는 경우 마지막 페이지임을 확인 할 수 있습니다. */
                if (mAdapter.getFooterItems().size() == 0) {
                    return;
                }
                int mainPageNum = (int) mParam.get(PlanRequester.UserList.PARAM_PAGE_NUM);
                int nextPageNum = mainPageNum + 1;
                int perPage = (int) mParam.get(PlanRequester.UserList.PARAM_PER_PAGE);
                appendPlans(nextPageNum, perPage);
            }
        }
        );
        mListContent.addOnScrollListener(mOnLoadMoreListener);
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener visibleScrollListener = new RecyclerViewUtils.
                OnVisibleLayoutControlScrollListener(layoutManager, mVisibleLayoutController);
        mListContent.addOnScrollListener(visibleScrollListener);

        mParam = new HashMap<UUID, Object>();
        // Starts with only the owner id; appendPlans adds the page number and size before each
        // request.
        mParam.put(PlanRequester.UserList.PARAM_OWNERID, userId);

        setBtnGoToTop(mListContent, mVisibleLayoutController);

        // The loading view stays visible until the first successful response hides it.
        showLoadingView();
    }

    /**
     * Stores the page number and size in mParam before the request, so the load-more listener
     * continues from this page.
     */
    private void appendPlans(final int pageNumber, final int perPage) {
        mParam.put(PlanRequester.UserList.PARAM_PAGE_NUM, pageNumber);
        mParam.put(PlanRequester.UserList.PARAM_PER_PAGE, perPage);

        new PlanRequester.UserList(mMyPageFragment, mParam).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                ArrayNode plans = (ArrayNode) response.nodeData.get("plans");
                int perPage = (int) response.httpQuery.getParam().get(PlanRequester.UserList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(mAdapter, plans, perPage, mLayoutNoData);
                // Page 0 is requested only from reset, right after clearAll, so the header is
                // added once per reload. Its data node is empty because onBindHeaderViewHolder
                // does not read it.
                if (pageNumber == 0 && mIsMyPlan) {
                    ObjectNode data = (new ObjectMapper()).createObjectNode();
                    mAdapter.addHeaderItem(data);
                }


                mAdapter.notifyDataSetChangedWithAnimation();

            }
        });
    }

    /**
     * 현재 리스트에 보여지는 데이터만큼 리스트를 새로 갱신합니다.
     */
    private void reset(int listSize) {
        mOnLoadMoreListener.reset();
        mAdapter.clearAll();
        // Redraws the emptied list at once, so old rows do not stay on screen while page 0 is
        // loading.
        mAdapter.notifyDataSetChangedWithAnimation();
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
        // getBodyItems leaves out the header row. For example, 12 plans plus the header reloads
        // page 0 with 20 rows, and 25 plans with 25 rows.
        reset(Math.max(mAdapter.getBodyItems().size(), 20));

    }

    @Override
    public void selected() {
        if (isSelected)
            return;

        // Only the first selection loads data (page 0, 20 rows). After that, reloads come from
        // onPlanUpdated.
        reset(20);

        isSelected = true;
    }

    /**
     * An inner class, so it can read the outer view's mIsMyPlan when building the header row.
     */
    public class MyPlanListAdapter extends PlanListAdapter {

        public MyPlanListAdapter(Context context) {
            super(context);
        }

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View v;
            // On the owner's own profile, the header is the new-plan row, whose button opens
            // PlanBasicInfoRegActivity. On other profiles, an empty plain View fills the header
            // slot.
            if (mIsMyPlan) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_plan_list_item, parent, false);
                v.findViewById(R.id.layout_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), PlanBasicInfoRegActivity.class));
                    }
                });
            } else {
                v = new View(getContext());
            }
            return new RecycleHFAdapter.ViewItemHolder(v);
        }

        /**
         * Does nothing, because the header's content is fixed when it is created.
         */
        @Override
        public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode bodyItemData, int bodyItemPosition, int headerItemPosition) {

        }

    }
}
