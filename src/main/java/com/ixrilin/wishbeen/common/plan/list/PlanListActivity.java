/*
 * Shows a paged list of travel plans queried with a PlanParam from the launching intent, with a
 * search box and a filter button in the action bar. Typing in the search box resets the list with
 * the new text, and the filter button opens PlanFilterActivity; its returned PlanParam replaces
 * the current one and reloads the list from the first page. SubView owns the RecyclerView and
 * paging: reset clears the adapter and starts page 0, append requests the next page, and a
 * generation counter drops responses that belong to an earlier reset. The search box sits above
 * the list and is moved with the first item while it is visible.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class PlanListActivity extends BaseActivity {
    /**
     * Shared with SubView through setData, so the search text that SubView.reset writes is also
     * sent to the filter screen.
     */
    public PlanParam param;
    public WishBeenServiceHelper.Service service;

    private WishBeenDefaultActionBar actionBar;
    private SubView listView;

    private SearchBoxView viewSearchBox;
    /**
     * Measured height of the search box, used both as the list's top padding and as the offset in
     * the scroll listener.
     */
    private int initItemTop;

    private void setActionBar() {
        actionBar = setDefaultTopActionBar(true);

        actionBar.showLeftBackBtn();

        // A non-empty title from the param wins; otherwise the service's region name plus a fixed
        // suffix is shown, and with no service no title is set.
        if (!TextUtils.isEmpty(param.getTitle())) {
            actionBar.showTitle(param.getTitle());
        } else if (service != null) {
            actionBar.showTitle(service.getRegionName() + " 여행일정");
        }

        actionBar.showRightBtn(R.drawable.ico_top_filter_00, filterListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored; request code 1 is the one used by filterListener.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1:  // plan filter
                param = (PlanParam) data.getSerializableExtra("param");
                // The filter icon switches variant to show whether the returned param has any
                // filter applied.
                if (param.isFilterApplied()) {
                    actionBar.showRightBtn(R.drawable.ico_top_filter_01, filterListener);
                } else {
                    actionBar.showRightBtn(R.drawable.ico_top_filter_00, filterListener);
                }

                listView.setData(param);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.param = (PlanParam) getIntent().getSerializableExtra("param");
        this.service = param.getService();

        if (service != null) {
            sendEvent(service.getRegionNameForEvent(), "plan", "-");
        }

        setContentView(R.layout.view_curation_list);
        setActionBar();

        // main content

        {
            ViewGroup viewHolder = (ViewGroup) findViewById(R.id.view_holder);
            viewHolder.addView(listView = new SubView(this));
        }

        // search box

        viewSearchBox = (SearchBoxView) findViewById(R.id.view_searchBox);

        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height_with_margin);
        // Pushes the search box content below the action bar by the action bar's height.
        viewSearchBox.setPadding(viewSearchBox.getPaddingLeft(), actionBarHeight, viewSearchBox.getPaddingRight(), viewSearchBox.getPaddingBottom());

        final ViewTreeObserver observer = findViewById(R.id.view_searchBox).getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once: the listener removes itself after the first layout, when the search
                // box's height is known.
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);
                initItemTop = viewSearchBox.getMeasuredHeight();
                // With this padding the first list item starts just below the search box.
                listView.setPaddingTop(initItemTop);
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ExtLinearLayoutManager layoutManager = (ExtLinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition2();

                // Once the first item is scrolled off, the search box is hidden instead of
                // following it.
                if (firstVisibleItemPosition > 0) {
                    viewSearchBox.setVisibility(View.GONE);
                } else {
                    viewSearchBox.setVisibility(View.VISIBLE);

                    View itemView = layoutManager.getChildAt(0);

                    if (itemView != null) {
                        int top = itemView.getTop();
                        // At rest the first child's top equals the padding initItemTop, giving 0;
                        // scrolled up 50 px, say with initItemTop 200 and top 150, the box moves
                        // to -50 and travels with the list.
                        int fixedTop = top - initItemTop;
                        viewSearchBox.setTop(fixedTop);
                    }
                }
            }
        });

        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String text) {
                // Every text change starts a new query from page 0.
                listView.reset(text);
            }
        });
        viewSearchBox.reset(param.getText());

        listView.setData(param);

    }

    private View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the filter screen only when Utils.enableKey() allows it.
            if (!Utils.enableKey()) return;
            Intent intent = new Intent(getBaseActivity(), PlanFilterActivity.class);
            intent.putExtra("param", param);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * A list view that reloads from page 0 on each reset and appends one page per request, keeping
     * its own PlanParam reference for the query.
     */
    public class SubView extends BaseView {
        private ExtRecyclerView listContent;
        private ExtLinearLayoutManager layoutManager;
        private PlanListAdapter adapter;
        private NoDataLayout mLayoutNoData;
        /**
         * Next page number to request; append uses it then increments it, so the first request
         * after reset asks for page 0.
         */
        private int currPage = 0;
        /**
         * Bumped on each reset; a response whose captured value differs belongs to an older query
         * and is discarded.
         */
        private int requestGeneration = 0;
        public PlanParam param;
        private DefaultEventListener<Void> onLoadFinishedListener;

        public SubView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.wrapper_recycler_view2, this);
            listContent = (ExtRecyclerView) findViewById(R.id.listView1);
            listContent.setItemAnimation();
            layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);

            // invisible top bar
            VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
            visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

            adapter = new PlanListAdapter();
            listContent.setAdapter(adapter);

            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_plan_list_01);
            mLayoutNoData.showMessage(R.string.message_no_data_plan_list_02);
            mLayoutNoData.setVisibility(View.GONE);

            listContent.setLayoutManager(layoutManager);

            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void event) {
                    // 풋터가 안보이면 로딩 하지 않는다. (단, 숨기는 구현을 해야함.)
                    if (adapter.getFooterItems().size() == 0) {
                        return;
                    }

                    append();
                }
            }));
        }

        public void setData(View header, PlanParam param) {
            adapter.setHeaderView(header);
            setData(param);
        }

        public void setData(PlanParam param) {
            this.param = param;

            // Reuses the param's own text, so a new param reloads with whatever search text it
            // carries.
            reset(param.getText());
        }

        public void reset(String text) {
            showLoadingView();
            adapter.clearBodyItems();
            adapter.clearFooterItems();
            currPage = 0;
            requestGeneration++;

            // Writes the text into the shared PlanParam, so later pages and the filter screen use
            // the same search text.
            param.setText(text);

            adapter.notifyDataSetChangedWithAnimation();

            append();
        }

        private void append() {
            param.setPageNum(currPage++);
            // Captured so the callback can tell whether a reset happened while this request was in
            // flight.
            final int generation = requestGeneration;

            new PlanRequester.List(getBaseActivity(), this.param.toMap()).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    if (generation != requestGeneration) return;
                    hideLoadingView();
                    ArrayNode listNode = (ArrayNode) response.nodeData.get("plans");
                    // The page size is read from the request's own query parameters and passed on
                    // with the returned plans and the no-data layout.
                    int perPage = (int) response.httpQuery.getParam().get(PlanRequester.List.PARAM_PER_PAGE);
                    RecyclerViewUtils.checkAndSetListData(adapter, listNode, perPage, mLayoutNoData);

                    adapter.notifyDataSetChangedWithAnimation();

                    if (onLoadFinishedListener != null) {
                        onLoadFinishedListener.onEvent(null);
                    }
                }
            });
        }

        public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
            listContent.addOnScrollListener(onScrollListener);
        }

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }

        public void setPaddingTop(int paddingTop) {
            listContent.setPadding(listContent.getPaddingLeft(), paddingTop, listContent.getPaddingRight(), listContent.getPaddingBottom());
        }

        public class PlanListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
            private View headerView;

            public void setHeaderView(View headerView) {
                this.headerView = headerView;
                // Adds a placeholder header item so the adapter reserves one header slot; the
                // actual view comes from onCreateHeaderViewHolder.
                addHeaderItem(new TextNode(""));
            }

            @Override
            public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
                return new ViewItemHolder(new PlanListItemView(parent.getContext()));
            }

            @Override
            public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                return new ViewItemHolder(new WishBeenFootLoadingLayout(parent.getContext()));
            }

            @Override
            public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                // Always returns the single view stored by setHeaderView.
                return new ViewItemHolder(headerView);
            }

            @Override
            public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
                PlanListItemView itemView = (PlanListItemView) holder.itemView;
                itemView.setData(data);
                // Tapping an item opens the plan detail screen for that item's plan id.
                itemView.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
                    @Override
                    public void onEvent(PlanListItemView planTourView) {
                        Intent intent = new Intent(getBaseActivity(), PlanDetailActivity.class);
                        intent.putExtra("planId", planTourView.getPlanId());
                        intent.putExtra("onOffType", 1);
                        getBaseActivity().startActivity(intent);
                    }
                });
            }

        }
    }

    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand command) {

    }
}
