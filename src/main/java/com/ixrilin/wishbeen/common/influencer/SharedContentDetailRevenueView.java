/*
 * Shows a paged list of day-by-day revenue rows for one shared content. The shared content's
 * summary row sits at the top as the header. Body rows are SharedContentDetailRevenueItemView and
 * the footer is a loading indicator. setParam must come first: it stores the request param and
 * calls reset. reset clears the adapter, adds the header again and requests page 0. After that,
 * scrolling near the end calls append for the next page, but only while the adapter holds footer
 * items. currPage is the shared counter that append reads and advances.
 */
package com.ixrilin.wishbeen.common.influencer;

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
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class SharedContentDetailRevenueView extends ViewPage<SharedContentDetailRevenueParam> {

    private SharedContentDetailRevenueParam param;
    /**
     * The next page number to request. append sends the current value and then increments it.
     */
    private int currPage = 0;

    private JsonNode sharedContent;

    private View rootView;
    private ExtRecyclerView listContent;

    private ExtLinearLayoutManager layoutManager;
    private SharedContentDetailRevenueAdapter adapter;
    private void append() {
        // Post-increment: with currPage at 0, page 0 is put in the param and currPage becomes 1
        // for the next load-more.
        param.setPageNum(currPage++);
        // param stays null until setParam stores it, so append must not run before that. Both
        // reset and the load-more listener call it.
        InfluencerRequester.SharedContentDetailRevenueList req = new InfluencerRequester.SharedContentDetailRevenueList(getBaseActivity(), param.toMap());

        req.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode raws = (ArrayNode) response.nodeData;
                // The page size is read back from this request's own query params. That way it
                // matches the request that produced this response, even if param was changed
                // since.
                int perPage = (Integer) response.httpQuery.getParam().get(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, raws, perPage, null);

                adapter.notifyDataSetChangedWithAnimation();
                // Hides the loading view that setParam shows. Later pages call it again on each
                // success.
                hideLoadingView();
            }
        });
    }

    /**
     * Starts the list over: header, body and footer are emptied, the header is added again and
     * paging restarts at page 0.
     */
    public void reset() {
        adapter.clearAll();
        adapter.addHeaderItem(sharedContent);
        currPage = 0;
        append();
    }

    @Override
    public void setParam(SharedContentDetailRevenueParam param) {
        // The loading view is shown before the first request and hidden in append's onSuccess.
        showLoadingView();

        this.param = param;
        reset();
    }

    public SharedContentDetailRevenueView(Context context) {
        super(context);
        init();
    }

    public SharedContentDetailRevenueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void selected() {
    }

    private void init() {
        // The header data is read once, from the activity's static field, when the view is built.
        // Every later reset adds this same captured node again.
        this.sharedContent = SharedContentDetailRevenueActivity.currentSharedContent;
        // The layout is inflated without attaching it to this view, then added explicitly on the
        // next line.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);
        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);

        VisibleLayoutController controller = new VisibleLayoutController();
        // The activity's top action bar is registered with the controller. The scroll listener
        // below drives that controller using the layout manager's position.
        controller.addVisibleLayout(getBaseActivity().getTopActionBar());

        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, controller));

        // 어댑터 설정.
        adapter = new SharedContentDetailRevenueAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        // Fires when scrolling nears the end of the list and asks for the next page.
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void arg) {
                // With no footer items, load-more does nothing. So the footer that
                // checkAndSetListData leaves behind decides whether paging continues.
                if (adapter.getFooterItems().size() == 0) return;

                append();
            }
        }));
    }

    /**
     * Header, body and footer items are all JsonNode: the shared content summary, the daily
     * revenue rows and the loading marker.
     */
    public static class SharedContentDetailRevenueAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        @Override
        public void addBodyItems(ArrayNode items) {
            super.addBodyItems(items);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            SharedContentDetailRevenueItemView view = new SharedContentDetailRevenueItemView(parent.getContext());
            return new ViewItemHolder(view);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The loading layout is wrapped in a LinearLayout so the footer bind can always find
            // it as child 0.
            LinearLayout rootLayout = new LinearLayout(parent.getContext());
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            rootLayout.addView(layout);
            return new ViewItemHolder(rootLayout);
        }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            SharedContentRevenueItemView view = new SharedContentRevenueItemView(parent.getContext());
            return new ViewItemHolder(view);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, final JsonNode node, int position, int viewType) {
            SharedContentDetailRevenueItemView view = (SharedContentDetailRevenueItemView) holder.itemView;
            view.setData(node);
            view.setOnItemClickListener(new DefaultEventListener<SharedContentDetailRevenueItemView>() {
                @Override
                public void onEvent(SharedContentDetailRevenueItemView view) {
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode element, int position, int viewType) {
            ViewGroup rootLayout = (ViewGroup) holder.itemView;
            View layout = rootLayout.getChildAt(0);
            // Hidden first on every bind, because recycled holders may still show the loader from
            // an earlier element.
            layout.setVisibility(View.GONE);

            // Only an ObjectNode footer element makes the loader visible. Any other element leaves
            // it hidden.
            if (element instanceof ObjectNode) {
                // 하단 로딩 이미지 뷰.
                layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindHeaderViewHolder(ViewItemHolder holder, final JsonNode element, int position, int viewType) {
            // The header reuses SharedContentRevenueItemView, the same row type that shows one
            // shared content's revenue.
            SharedContentRevenueItemView view = (SharedContentRevenueItemView) holder.itemView;
            view.setData(element);
            view.setOnItemClickListener(new DefaultEventListener<SharedContentRevenueItemView>() {
                @Override
                public void onEvent(SharedContentRevenueItemView view) {
                    // Opens the content from the header node's cType and cId. The node is the one
                    // setData stored just above, read at click time.
                    Content.open(view.getContext(), view.getNodeSharedContentRevenue().get("cType").asText(), view.getNodeSharedContentRevenue().get("cId").asText());
                }
            });
        }
    }

    /**
     * Adds the listener next to the two registered in init. Listeners added earlier stay active.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        listContent.addOnScrollListener(onScrollListener);
    }

    /**
     * Changes only the top padding and keeps the left, right and bottom padding the list already
     * has.
     */
    public void setPaddingTop(int paddingTop) {
        listContent.setPadding(
                listContent.getPaddingLeft(), paddingTop,
                listContent.getPaddingRight(), listContent.getPaddingBottom()
        );
    }

}
