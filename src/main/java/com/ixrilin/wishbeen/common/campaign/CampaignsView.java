/*
 * Shows an endlessly scrolling list of campaigns, loading one page at a time from the campaign
 * list requester and drawing each entry as a CampaignItemView. setParam stores the request
 * settings and calls reset, which empties the adapter and fetches page 0. The scroll listener
 * fetches each later page through append, but only while the adapter still has a footer item.
 * currPage is the next page to request and is shared by reset and append. Tapping an entry opens
 * the post named by its description post id.
 */
package com.ixrilin.wishbeen.common.campaign;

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
import com.ixrilin.wishbeen.common.requester.CampaignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class CampaignsView extends ViewPage<CampaignParam> {
    private View rootView;
    private ExtRecyclerView listContent;
    private ExtLinearLayoutManager layoutManager;
    private CampaignsView.CampaignsAdapter adapter;
    private CampaignParam param;
    /**
     * Next page number to request. append uses the value and then increments it.
     */
    private int currPage = 0;


    public CampaignsView(Context context) {
        super(context);
        init();
    }

    public CampaignsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void selected() {

    }

    private void init() {
        // Inflated without attaching and then added by hand, so rootView is the inflated layout
        // itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();

        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);

        {
            // Links the top action bar's visibility to list scrolling through the controller and
            // the scroll listener.
            VisibleLayoutController controller = new VisibleLayoutController();
            controller.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, controller));
        }



        adapter = new CampaignsView.CampaignsAdapter();

        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        // Because of the footer check below, scrolling after the last page has loaded sends no
        // request.
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void event) {
                // no footer means the last page has been loaded
                if (adapter.getFooterItems().size() == 0) {
                    return;
                }
                append();
            }
        }));
    }

    /**
     * Clears both body and footer items before asking for page 0, so items from an earlier param
     * are dropped.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }

    private void append() {
        // Post-increment: the request uses the current value. After reset, the first call asks for
        // page 0 and leaves currPage at 1.
        param.setPageNum(currPage++);
        new CampaignRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;
                // Page size is read back from the request's own map, which toMap built fresh for
                // this call. It therefore matches the page actually requested, even if param
                // changes afterwards.
                int perPage = (int) response.httpQuery.getParam().get(CampaignRequester.List.PARAM_PER_PAGE);
                // Hands the new rows and the page size to the shared helper that fills the
                // adapter. Whether a footer is left afterwards decides if the load-more callback
                // keeps fetching.
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, null);
                adapter.notifyDataSetChangedWithAnimation();
                hideLoadingView();
            }
        });
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }

    public void setPaddingTop(int top) {

        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom()
        );
    }

    @Override
    public void setParam(CampaignParam param) {
        // The loading view is shown before reset starts the request, and onSuccess hides it.
        showLoadingView();
        // Must be assigned before reset, because append reads param.
        this.param = param;
        reset();
    }

    /**
     * Header/footer adapter. Body rows are CampaignItemViews and the footer row wraps a loading
     * indicator.
     */
    public static class CampaignsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        @Override
        public void addBodyItems(ArrayNode data) {
            super.addBodyItems(data);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            CampaignItemView view = new CampaignItemView(parent.getContext());
            ViewItemHolder holder = new ViewItemHolder(view);
            return holder;
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Inflated against the parent for its layout params but not attached, then added to
            // the wrapper, so onBindFooterViewHolder finds it as child 0.
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            view.addView(loadingView);

            ViewItemHolder holder = new ViewItemHolder(view);
            return holder;
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
            CampaignItemView view = (CampaignItemView) holder.itemView;
            view.setData(item);
            // A fresh listener on each bind replaces the previous item's listener. It reads the
            // post id from the view when the tap happens.
            view.setOnItemClickListener(new DefaultEventListener<CampaignItemView>() {
                @Override
                public void onEvent(CampaignItemView event) {
                    Context context = event.getContext();
                    Content.open(context, "post", event.getDescriptionPostId());
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
            LinearLayout view = (LinearLayout) holder.itemView;
            View loadingView = view.getChildAt(0);
            // Hidden by default and shown only when the footer item is a JSON object. Any other
            // footer node leaves an empty footer row.
            loadingView.setVisibility(View.GONE);
            if (item instanceof ObjectNode) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
