/*
 * Shows a paged, scrollable list of cashback entries loaded from the server. setParam and a
 * user-info update both show the loading view and call reset, which empties the adapter, rewinds
 * currPage to 0 and calls append. append sends the current page number with the rest of param,
 * passes the returned array to RecyclerViewUtils.checkAndSetListData and hides the loading view. A
 * load-more scroll listener calls append again only while the adapter holds a footer item. param
 * and currPage are shared by these calls, so setParam must run before reset or append.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class CashBacksView extends ViewPage<CashBackParam> {
    private View rootView;
    private ExtRecyclerView listContent;
    /**
     * Index of the next page to request; append sends the current value and then increments it, so
     * the requests go out as pages 0, 1, 2 and so on until reset sets it back to 0.
     */
    private int currPage = 0;
    private ExtLinearLayoutManager layoutManager;
    private CashBacksAdapter adapter;
    /**
     * Set only by setParam; append reads it and writes the page number into it, so it must be
     * non-null before reset or append runs.
     */
    private CashBackParam param;

    private NoDataLayout noDataLayout;

    public CashBacksView(Context context) {
        super(context);
        init();
    }

    public CashBacksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setParam(CashBackParam param) {
        // The loading view is shown before the request starts and is hidden only in append's
        // success callback.
        this.showLoadingView();
        this.param = param;
        this.reset();
    }

    @Override
    public void selected() {

    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        this.showLoadingView();
        this.reset();
    }

    /**
     * Clearing the footer as well as the body means the load-more listener does nothing until a
     * response puts a footer back, so no old page is requested after the counter is rewound.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so findViewById below can
        // find its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = findViewById(R.id.listView1);
        listContent.setItemAnimation();

        // The same layout manager drives the list and both scroll listeners, so they all read the
        // same visible positions.
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);
        // Shows or hides the top action bar while the list scrolls
        VisibleLayoutController controller = new VisibleLayoutController();
        controller.addVisibleLayout(getBaseActivity().getTopActionBar());
        RecyclerView.OnScrollListener listener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, controller);
        listContent.addOnScrollListener(listener);

        adapter = new CashBacksAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);

        // Runs when the list scrolls near its end, as reported through the shared layout manager.
        RecyclerViewUtils.OnLoadMoreListener moreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void arg) {
                // A footer item means more pages can be loaded
                if (adapter.getFooterItems().size() == 0) return;
                append();
            }
        });
        listContent.addOnScrollListener(moreListener);

        noDataLayout = findViewById(R.id.layout_nodata);
        noDataLayout.showTitle(R.string.no_payment_cashbacks);
        noDataLayout.showMessage(R.string.no_payment_cashbacks);
    }

    /**
     * Adds the listener; the two listeners registered in init stay active.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }

    /**
     * Only the top padding changes; the other three sides keep their current values.
     */
    public void setPaddingTop(int top) {
        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    private void append() {
        // Post-increment: with currPage at 2, page 2 is requested and currPage becomes 3 before
        // the response arrives.
        param.setPageNum(currPage++);
        new CashBackRequester.CashBackList(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;
                // The page size is read back from the query parameters this request sent, so it
                // matches what was asked for.
                int perPage = (Integer) response.httpQuery.getParam().get(CashBackRequester.CashBackList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, noDataLayout);
                adapter.notifyDataSetChangedWithAnimation();
                CashBacksView.this.hideLoadingView();
            }
        });
    }

    /**
     * Header/footer adapter whose body rows are CashBackItemView instances bound to JSON nodes.
     */
    public static class CashBacksAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        @Override
        public void addBodyItems(ArrayNode arr) {
            super.addBodyItems(arr);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            CashBackItemView tele = new CashBackItemView(parent.getContext());
            return new ViewItemHolder(tele);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
            return new ViewItemHolder(layout);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int viewType, int position) {
            ((CashBackItemView) holder.itemView).setData(item);
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int viewType, int position) {
            // Visibility is reset to GONE on every bind and set back to VISIBLE only for an
            // ObjectNode footer item, so a recycled holder never keeps the state of an earlier
            // bind.
            View view = ((ViewGroup) holder.itemView).getChildAt(0);
            view.setVisibility(View.GONE);
            if (item instanceof ObjectNode) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
