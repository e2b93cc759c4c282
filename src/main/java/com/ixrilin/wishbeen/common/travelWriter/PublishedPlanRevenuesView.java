/*
 * Shows all of the writer's published plans with their revenue in a paged list, one
 * PublishedPlanRevenueItemView per plan, loaded through TravelWriterRequester.List. setParam opens
 * the loading view and calls reset, which clears the rows, rewinds the page counter and requests
 * the first page. Each later page is requested by the load-more scroll listener, and only while a
 * footer item exists. Tapping a row stores that plan's node in a static field of
 * PublishedPlanDetailRevenueActivity and starts that activity.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.content.Intent;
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
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class PublishedPlanRevenuesView extends ViewPage<PublishedPlanRevenueParam> {

    private View rootView;
    private ExtRecyclerView listContent;
    private PublishedPlanRevenueParam param;
    private PublishedPlanRevenuesAdapter adapter;
    private ExtLinearLayoutManager layoutManager;

    public PublishedPlanRevenuesView(Context context) {
        super(context);
        init();
    }

    public PublishedPlanRevenuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The next page number to send. append sends the current value and then increments it, so the
     * requests go 0, 1, 2 and so on until reset.
     */
    private int currPage = 0;

    private void append(){

        param.setPageNum(currPage++);

        // This uses param, so setParam must have run first. The fragment calls setParam right
        // after building this view.
        new TravelWriterRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode dat = (ArrayNode) response.nodeData;
                // The page size comes from the request's own query map under the List
                // PARAM_PER_PAGE key. With the default parameters this is 20.
                int per_page = (int) response.httpQuery.getParam().get(
                        TravelWriterRequester.List.PARAM_PER_PAGE);
                // The new rows and the page size go to the shared helper, which updates the
                // adapter's contents before the refresh below.
                RecyclerViewUtils.checkAndSetListData(adapter, dat, per_page, null);
                adapter.notifyDataSetChangedWithAnimation();
                hideLoadingView();
            }
        });
    }

    private void init(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        // 1 = vertical orientation
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), 1, false);

        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(this.getBaseActivity().getTopActionBar());

        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new PublishedPlanRevenuesAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // With no footer item, further scrolling sends no request.
                if (adapter.getFooterItems().size() == 0)
                    return;
                append();
            }
        }));
    }

    @Override
    public void selected(){

    }

    /**
     * This list has no header. reset only empties the body and footer and requests page 0 again.
     */
    public void reset(){
        adapter.clearBodyItems();
        adapter.clearFooterItems();

        currPage = 0;
        append();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
        listContent.addOnScrollListener(onScrollListener);
    }

    public void setPaddingTop(int top){
        listContent.setPadding(
                listContent.getPaddingLeft(),
                top,
                listContent.getPaddingRight(),
                listContent.getPaddingBottom()
        );
    }

    @Override
    public void setParam(PublishedPlanRevenueParam param) {
        // The loading view stays up until the first successful response reaches append's callback.
        showLoadingView();

        this.param = param;

        reset();
    }

    /**
     * Body rows are plan summaries, and the footer holds a loading indicator. No header views are
     * created here.
     */
    public static class PublishedPlanRevenuesAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public void addBodyItems(ArrayNode b) {
            super.addBodyItems(b);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanRevenueItemView frequentlyUsedTaggedPrefItemView = new PublishedPlanRevenueItemView(parent.getContext());
            return new ViewItemHolder(frequentlyUsedTaggedPrefItemView);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout fl = new LinearLayout(parent.getContext());
            fl.setOrientation(LinearLayout.VERTICAL);

            fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // loading_list becomes child 0 of the wrapper, which is the child that
            // onBindFooterViewHolder shows or hides.
            View loadingListView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            fl.addView(loadingListView);
            return new ViewItemHolder(fl);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode data, int position, int type) {
            PublishedPlanRevenueItemView frequentlyUsedPlaceItemView = ((PublishedPlanRevenueItemView) viewHolder.itemView);
            frequentlyUsedPlaceItemView.setData(data);
            frequentlyUsedPlaceItemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanRevenueItemView>() {
                @Override
                public void onEvent(PublishedPlanRevenueItemView itemView) {
                    // The static field is set before startActivity, so the detail view reads this
                    // row's node from it while it is being built. The same node is also passed as
                    // JSON text under "jsonPublishedPlan".
                    PublishedPlanDetailRevenueActivity.currentPublishedPlan = itemView.getNodePublishedPlanRevenue();
                    Intent intent = new Intent(itemView.getContext(), PublishedPlanDetailRevenueActivity.class);
                    intent.putExtra("jsonPublishedPlan", itemView.getNodePublishedPlanRevenue().toString());
                    itemView.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder viewHolder, JsonNode data, int type, int position) {
            ViewGroup vg = (ViewGroup) viewHolder.itemView;
            View v = vg.getChildAt(0);
            // Hidden unless the footer item is an ObjectNode, so only a JSON-object footer shows
            // the loading indicator.
            v.setVisibility(View.GONE);
            if (data instanceof ObjectNode){
                v.setVisibility(View.VISIBLE);
            }
        }
    }

}
