/*
 * Pages through the user's point history in a recycler list. setParam and my-info updates call
 * reset, which clears the adapter and requests page 0. Each append sends the current page number,
 * advances currPage, and hands the response to RecyclerViewUtils.checkAndSetListData with the page
 * size. Scrolling triggers another append only while the adapter holds a footer item, and that
 * footer row carries the loading indicator. The loading view is shown by setParam and
 * onMyInfoUpdated and hidden after each successful page.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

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
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class WishBeenPointsView extends ViewPage<WishBeenPointParam> {

    /**
     * Body rows are WishBeenPointItemView instances, each bound to one JSON history entry. The
     * single footer type wraps the loading_list layout.
     */
    public static class WishBeenPointsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public void addBodyItems(ArrayNode bodyItems) {
            super.addBodyItems(bodyItems);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            WishBeenPointItemView view = new WishBeenPointItemView(parent.getContext());
            return new ViewItemHolder(view);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
            // Inflated against parent only for layout params and not attached there. It becomes
            // the wrapper's first child, which onBindFooterViewHolder reads with getChildAt(0).
            View loading = inflater.inflate(R.layout.loading_list, parent, false);
            layout.addView(loading);
            return new ViewItemHolder(layout);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int adapterPosition, int viewType) {
            WishBeenPointItemView itemView = (WishBeenPointItemView) holder.itemView;
            itemView.setData(data);
        }

        /**
         * The indicator is hidden first because recycled holders keep their last visibility. It is
         * shown again only when the footer data is a JSON object, so any other footer value leaves
         * the row blank.
         */
        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode data, int adapterPosition, int viewType) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            View loading = viewGroup.getChildAt(0);
            loading.setVisibility(View.GONE);
            if (data instanceof  ObjectNode) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    private ExtRecyclerView listContent;
    private ExtLinearLayoutManager layoutManager;
    private View rootView;
    private WishBeenPointsAdapter adapter;
    private WishBeenPointParam param;
    /**
     * Next page number to request; it starts at 0 and grows by one on each append.
     */
    private int currPage = 0;

    public WishBeenPointsView(Context context) {
        super(context);
        init();
    }

    public WishBeenPointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Does nothing on selection; data loads only through setParam, onMyInfoUpdated and scrolling.
     */
    @Override
    public void selected() {

    }

    private void init() {
        LayoutInflater inflater =  LayoutInflater.from(getContext());
        // Inflated without attaching and then added, so listView1 can be found below through this
        // view.
        rootView = inflater.inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));
        adapter = new WishBeenPointsAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                // With no footer item, reaching the end of the list makes no request.
                if (adapter.getFooterItems().size() == 0) {
                    return ;
                }
                append();
            }
        }));
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        listContent.addOnScrollListener(scrollListener);
    }

    public void setPaddingTop(int paddingTop) {
        listContent.setPadding(listContent.getPaddingLeft(), paddingTop, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    @Override
    public void setParam(WishBeenPointParam param){
        showLoadingView();
        this.param = param;
        reset();
    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        showLoadingView();
        reset();
    }

    /**
     * Body and footer are cleared before the request, so the old rows disappear before the new
     * first page arrives.
     */
    public void reset () {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }

    private void append() {
        // Post-increment: the request uses the current value and currPage moves on. After reset
        // the first call sends page 0 and leaves currPage at 1. Because it advances when the
        // request is sent, a second append before the first response asks for the next page.
        param.setPageNum(currPage++);
        Requester requester = new WishBeenPointRequester.List(getBaseActivity(), param.toMap());
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;
                // The page size is read back from the request's own parameters, i.e. the perPage
                // that param.toMap sent, 20 by default.
                int perPage = (int) response.httpQuery.getParam().get(WishBeenPointRequester.List.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, null);
                adapter.notifyDataSetChangedWithAnimation();
                // The loading view is hidden only in the success callback, after the adapter has
                // been updated.
                hideLoadingView();
            }
        });
    }

}
