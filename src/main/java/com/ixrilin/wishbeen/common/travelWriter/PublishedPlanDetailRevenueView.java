/*
 * Shows one published plan as a header row above a paged list of that plan's revenue entries,
 * loaded from the server a page at a time. setParam shows the loading view, stores the request
 * parameters and calls reset. reset clears the body and footer rows, adds the plan node as the
 * header, rewinds the page counter and calls append. append sends one request for the current page
 * and advances the counter; its success callback hands the rows and page size to
 * RecyclerViewUtils.checkAndSetListData, refreshes the adapter and hides the loading view.
 * Scrolling asks for the next page only while the adapter holds a footer item.
 */
package com.ixrilin.wishbeen.common.travelWriter;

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
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.contents.Content;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class PublishedPlanDetailRevenueView extends ViewPage<PublishedPlanDetailRevenueParam> {

    private View rootView;
    private ExtRecyclerView listContent;
    private PublishedPlanDetailRevenueParam param;
    private PublishedPlanDetailRevenueAdapter adapter;
    private ExtLinearLayoutManager layoutManager;
    /**
     * Read once in init from PublishedPlanDetailRevenueActivity.currentPublishedPlan, so that
     * static field must be set before this view is built. reset reuses this captured node as the
     * header.
     */
    private JsonNode publishedPlan;

    public PublishedPlanDetailRevenueView(Context context) {
        super(context);
        init();
    }

    public PublishedPlanDetailRevenueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The number of the next page to request. It is reset to 0 by reset and advanced by append.
     */
    private int currPage = 0;

    private void append(){

        // The post-increment sends the current value and then advances it. After reset, the first
        // call sends page 0 and leaves currPage at 1, so the next load-more sends page 1.
        param.setPageNum(currPage++);

        // param is set only by setParam, so append must not run before setParam has been called.
        new TravelWriterRequester.PublishedPlanDetailRevenueList(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode dat = (ArrayNode) response.nodeData;
                // The page size is read back from this request's own query parameters under the
                // detail request's PARAM_PER_PAGE key, rather than from param, so it matches what
                // was actually sent.
                int per_page = (int) response.httpQuery.getParam().get(
                        TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PER_PAGE);
                // The rows and the page size are passed on together, so the helper can weigh a
                // short page against the requested size.
                RecyclerViewUtils.checkAndSetListData(adapter, dat, per_page, null);
                adapter.notifyDataSetChangedWithAnimation();
                // This closes the loading view that setParam opened, once the first page or any
                // later page arrives.
                hideLoadingView();
            }
        });
    }

    private void init(){

        // A static handoff: the list screen stores the tapped plan node here just before it starts
        // the detail activity.
        publishedPlan = PublishedPlanDetailRevenueActivity.currentPublishedPlan;

        // The layout is inflated without attaching it and then added explicitly, so it becomes
        // this page's only child.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        // findViewById searches the subtree, so it finds the list inside the layout that was just
        // added.
        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        // 1 = vertical orientation
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), 1, false);

        // Registers the activity's top action bar with a controller that the scroll listener below
        // drives as the list moves.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(this.getBaseActivity().getTopActionBar());

        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new PublishedPlanDetailRevenueAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        // The load-more callback is the only route to the second and later pages. reset covers
        // only the first page.
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // An empty footer list means no further page is expected, so scrolling to the end
                // sends no request.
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
     * Body and footer rows are cleared before the header is added and before the new first
     * request, so old rows never mix with the new page 0.
     */
    public void reset(){
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        adapter.addHeaderItem(publishedPlan);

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
    public void setParam(PublishedPlanDetailRevenueParam param) {

        // The loading view is shown before reset fires the request. The success callback in append
        // hides it again.
        showLoadingView();

        this.param = param;

        reset();
    }

    /**
     * Header rows use PublishedPlanRevenueItemView (the plan summary), body rows use
     * PublishedPlanDetailRevenueItemView (the revenue entries), and the footer is a loading
     * indicator.
     */
    public static class PublishedPlanDetailRevenueAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public void addBodyItems(ArrayNode b) {
            super.addBodyItems(b);
        }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanRevenueItemView frequentlyUsedTaggedPrefItemView = new PublishedPlanRevenueItemView(parent.getContext());
            return new ViewItemHolder(frequentlyUsedTaggedPrefItemView);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanDetailRevenueItemView frequentlyUsedTaggedPrefItemView = new PublishedPlanDetailRevenueItemView(parent.getContext());
            return new ViewItemHolder(frequentlyUsedTaggedPrefItemView);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // A wrapper holding the loading_list view as its child at index 0.
            // onBindFooterViewHolder toggles that child.
            LinearLayout fl = new LinearLayout(parent.getContext());
            fl.setOrientation(LinearLayout.VERTICAL);

            fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View loadingListView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            fl.addView(loadingListView);
            return new ViewItemHolder(fl);
        }

        @Override
        public void onBindHeaderViewHolder(ViewItemHolder viewHolder, JsonNode data, int position, int type) {
            PublishedPlanRevenueItemView frequentlyUsedPlaceItemView = ((PublishedPlanRevenueItemView) viewHolder.itemView);
            frequentlyUsedPlaceItemView.setData(data);
            frequentlyUsedPlaceItemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanRevenueItemView>() {
                @Override
                public void onEvent(PublishedPlanRevenueItemView publishedPlanRevenueItemView) {
                    // Tapping the header opens content of type "plan", using the "_id" text of the
                    // node bound to that header view.
                    Content.open(publishedPlanRevenueItemView.getContext(), "plan", publishedPlanRevenueItemView.getNodePublishedPlanRevenue().get("_id").asText());
                }
            });

        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode data, int position, int type) {
            PublishedPlanDetailRevenueItemView frequentlyUsedPlaceItemView = ((PublishedPlanDetailRevenueItemView) viewHolder.itemView);
            frequentlyUsedPlaceItemView.setData(data);
            // Body rows get a listener that does nothing, so tapping a revenue entry has no
            // effect.
            frequentlyUsedPlaceItemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanDetailRevenueItemView>() {
                @Override
                public void onEvent(PublishedPlanDetailRevenueItemView itemView) {

                }
            });

        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder viewHolder, JsonNode data, int type, int position) {
            ViewGroup vg = (ViewGroup) viewHolder.itemView;
            View v = vg.getChildAt(0);
            // The indicator is hidden by default and shown only when the footer item is a JSON
            // object. Any other footer value, such as an array, leaves it hidden.
            v.setVisibility(View.GONE);
            if (data instanceof ObjectNode){
                v.setVisibility(View.VISIBLE);
            }
        }
    }

}
