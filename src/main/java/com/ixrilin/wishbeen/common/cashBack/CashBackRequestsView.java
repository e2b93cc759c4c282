/*
 * Shows the user's cash-back requests as a paged, vertically scrolling list. setParam stores the
 * query and calls reset, which clears the adapter and asks for page 0. Each later page is
 * requested by append when the load-more listener fires while footer items exist. A response goes
 * to the list helper together with the page size that was sent, then the adapter refreshes and the
 * loading view hides. reset and append share currPage and param, and a param must be set before
 * either runs.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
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
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.Map;

public class CashBackRequestsView extends ViewPage<CashBackRequestParam> {

    private View rootView;
    private ExtLinearLayoutManager layoutManager;
    private CashBackRequestsAdapter adapter;
    private ExtRecyclerView listContent;
    private NoDataLayout noDataLayout;

    /**
     * Index of the next page to fetch. reset sets it to 0; append reads it and then advances it by
     * one.
     */
    private int currPage = 0;
    private CashBackRequestParam param;

    public CashBackRequestsView(Context context) {
        super(context);
        init();
    }

    public CashBackRequestsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The post-increment means each request uses the current value: after reset, the first call
     * asks for page 0 and leaves currPage at 1, and the next asks for page 1. The same param
     * object is updated on each call before toMap copies its values into a new map.
     */
    private void append() {
        CashBackRequester.CashBackRequestList httpQuery;
        param.setPageNum(currPage++);
        httpQuery = new CashBackRequester.CashBackRequestList(getBaseActivity(), param.toMap());
        httpQuery.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {

                ArrayNode nodeData = (ArrayNode)res.nodeData;
                // The page size is read back from the parameters attached to this query, so it
                // matches the request that produced this response. With the default, the helper
                // receives 20 together with the returned array. The cast above assumes
                // res.nodeData is an array.
                Map param = res.httpQuery.getParam();
                int perPage = (Integer)param.get(CashBackRequester.CashBackRequestList.PARAM_PER_PAGE);

                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, noDataLayout);
                adapter.notifyDataSetChangedWithAnimation();

                hideLoadingView();
            }
        });
    }

    private void init() {
        // The layout is inflated without attaching and then added by hand. The list and no-data
        // views are looked up only after addView, because findViewById searches this view's own
        // children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (ExtRecyclerView)findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        // This scroll listener uses the visible layout controller to tie the top action bar's
        // visibility to scrolling.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new CashBackRequestsAdapter();
        listContent.setAdapter(adapter);

        listContent.setLayoutManager(layoutManager);

        // The load-more callback does nothing while the adapter has no footer items. This class
        // never adds footer items and clears them in reset, so whether another page is fetched
        // depends on what the list helper leaves in the footer after each response.
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void e) {
                if (adapter.getFooterItems().size() == 0) {
                    return;
                }

                append();
            }
        }));

        // The title and the message use the same string resource.
        noDataLayout = (NoDataLayout)findViewById(R.id.layout_nodata);
        noDataLayout.showTitle(R.string.no_cashback_requests);
        noDataLayout.showMessage(R.string.no_cashback_requests);
    }

    /**
     * When the user's info changes, the list is reloaded from page 0 with the loading view shown.
     */
    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {

        showLoadingView();
        reset();
    }

    /**
     * The adapter and the counter are cleared before append, so the reload starts at page 0 on an
     * empty adapter.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }

    public void selected() {

    }

    public void setOnScrollListener(RecyclerView.OnScrollListener l) {
        listContent.addOnScrollListener(l);
    }

    public void setPaddingTop(int top) {
        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    /**
     * Shows the loading view, which the success callback in append hides again, then reloads from
     * the first page with the new query.
     */
    @Override
    public void setParam(CashBackRequestParam param) {

        showLoadingView();

        this.param = param;
        reset();
    }

    /**
     * Adapter whose body rows are CashBackRequestItemView instances and whose footer holds a
     * loading indicator.
     */
    public static class CashBackRequestsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        public CashBackRequestsAdapter() {

        }

        @Override
        public void addBodyItems(ArrayNode items) {
            super.addBodyItems(items);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            CashBackRequestItemView ticketItemView = new CashBackRequestItemView(parent.getContext());
            return new ViewItemHolder(ticketItemView);
        }

        /**
         * Each footer is a vertical wrapper whose child 0 is the inflated loading layout.
         * onBindFooterViewHolder relies on that position.
         */
        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {

            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            layout.addView(inflater.inflate(R.layout.loading_list, parent, false));
            return new ViewItemHolder(layout);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
            CashBackRequestItemView ticketItemView = (CashBackRequestItemView)holder.itemView;
            ticketItemView.setData(data);
        }

        /**
         * The indicator is hidden first and shown again only when the footer item is an
         * ObjectNode. Any other node type, and a null item, yields a footer with no visible
         * indicator.
         */
        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
            ViewGroup container = (ViewGroup)holder.itemView;
            View loadingView = container.getChildAt(0);
            loadingView.setVisibility(View.GONE);
            if (item instanceof ObjectNode) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
