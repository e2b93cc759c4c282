/*
 * Shows a paged, vertically scrolling list of shared-content revenue items fetched by the
 * influencer list request. setParam stores the query and calls reset, which empties the adapter
 * and requests page 0. Each reply goes to RecyclerViewUtils.checkAndSetListData. Scrolling near
 * the end calls append for the next page while the adapter still holds a footer item. A generation
 * counter shared by reset and the reply callbacks drops replies from before the latest reset, and
 * tapping a row opens SharedContentDetailRevenueActivity with that row's data.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class SharedContentRevenuesView extends ViewPage<SharedContentRevenueParam> {

    /**
     * Query sent with every page request. It is null until setParam runs, and append dereferences
     * it, so setParam must come before any load.
     */
    private SharedContentRevenueParam param;

    private View rootView;
    private ExtRecyclerView listContent;
    private ExtLinearLayoutManager layoutManager;

    private SharedContentRevenuesViewAdapter adapter;

    /**
     * Number of the next page to request. append sends this value and then increments it, so the
     * first request after reset asks for page 0.
     */
    private int currPage = 0;

    /**
     * Bumped by reset so replies to requests sent before it are ignored.
     */
    private int requestGeneration = 0;

    /**
     * The loading view shown here is hidden only by a successful reply to a request of the current
     * generation.
     */
    @Override
    public void setParam(SharedContentRevenueParam param) {
        showLoadingView();
        this.param = param;

        reset();
    }

    @Override
    public void selected() {

    }

    public SharedContentRevenuesView(Context context) {
        super(context);
        init();
    }

    public SharedContentRevenuesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Builds the list once per instance. It inflates the wrapper layout and adds a scroll listener
     * that shows or hides the activity's top action bar. It then adds the load-more listener that
     * pages forward.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = findViewById(R.id.listView1);
        listContent.setItemAnimation();

        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        VisibleLayoutController visibleController = new VisibleLayoutController();
        visibleController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleController));

        adapter = new SharedContentRevenuesViewAdapter();
        listContent.setAdapter(adapter);

        listContent.setLayoutManager(layoutManager);

        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {

            @Override
            public void onEvent(Void data) {
                // no footer means there is nothing more to load
                if (adapter.getFooterItems().size() == 0)
                    return;

                append();
            }
        }));
    }

    /**
     * Bumping requestGeneration before append makes any reply still in flight from an earlier page
     * sequence return without touching the cleared adapter. Without it, an old page could be
     * appended after the new page 0.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();

        requestGeneration++;
        currPage = 0;

        append();
    }

    /**
     * Example: right after reset, currPage is 0, so the request carries page 0 and currPage
     * becomes 1; the next load-more sends page 1. The generation is copied into a final local so
     * the callback can compare it with the field when the reply arrives.
     */
    private void append() {
        param.setPageNum(currPage++);
        final int generation = requestGeneration;
        new InfluencerRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                if (generation != requestGeneration)
                    return;

                ArrayNode arrayDataList = (ArrayNode) response.nodeData;

                // The page size is read back from the parameters of the request that produced this
                // reply, so it matches what was asked for. checkAndSetListData receives it
                // together with the page and manages the footer that the load-more listener
                // checks.
                int perPage = (int) response.httpQuery.getParam().get(InfluencerRequester.List.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, arrayDataList, perPage, null);

                adapter.notifyDataSetChangedWithAnimation();

                hideLoadingView();
            }
        });
    }

    /**
     * Adds a listener alongside the two installed in init rather than replacing them.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        listContent.addOnScrollListener(onScrollListener);
    }

    /**
     * Only the top padding changes; the other three sides keep their current values.
     */
    public void setPaddingTop(int paddingTop) {
        listContent.setPadding(listContent.getPaddingLeft(), paddingTop, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    /**
     * Adapter whose body rows are revenue JSON nodes and whose footer row holds the loading
     * indicator inside a vertical wrapper.
     */
    static public class SharedContentRevenuesViewAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public void addBodyItems(ArrayNode arrayBodyItems) {
            super.addBodyItems(arrayBodyItems);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            SharedContentRevenueItemView itemView = new SharedContentRevenueItemView(parent.getContext());
            return new ViewItemHolder(itemView);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layoutRoot = new LinearLayout(parent.getContext());
            layoutRoot.setOrientation(LinearLayout.VERTICAL);
            layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            layoutRoot.addView(view);

            return new ViewItemHolder(layoutRoot);
        }

        /**
         * Sets a click listener on every bind. A click stores the row's node in the activity's
         * static currentSharedContent and also passes it as the JSON string extra
         * "jsonSharedContent".
         */
        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode nodeItem, int positionBody, int positionTotal) {
            SharedContentRevenueItemView temp = (SharedContentRevenueItemView) holder.itemView;
            temp.setData(nodeItem);
            temp.setOnItemClickListener(new DefaultEventListener<SharedContentRevenueItemView>() {
                @Override
                public void onEvent(SharedContentRevenueItemView target) {
                    SharedContentDetailRevenueActivity.currentSharedContent = target.getNodeSharedContentRevenue();
                    Intent intent = new Intent(target.getContext(), SharedContentDetailRevenueActivity.class);
                    intent.putExtra("jsonSharedContent", target.getNodeSharedContentRevenue().toString());
                    target.getContext().startActivity(intent);
                }
            });
        }

        /**
         * The loading view is hidden first and shown only when the footer item is an ObjectNode,
         * so a reused footer holder never keeps a spinner from an earlier bind.
         */
        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode nodeItem, int positionBody, int positionTotal) {
            ViewGroup viewRoot = (ViewGroup) holder.itemView;
            View view = viewRoot.getChildAt(0);
            view.setVisibility(View.GONE);

            if (nodeItem instanceof ObjectNode) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
