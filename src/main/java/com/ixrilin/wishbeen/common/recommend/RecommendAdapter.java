/*
 * Fills a grid with CurationItemViews built from JSON nodes, on top of RecycleHFAdapter's header,
 * body and footer sections. Body rows are curation items, the footer is a loading row, and the
 * header is a caller-supplied view. Clicking an item opens its linkUrl through WishBeenUtils and
 * sends an event with the region and tag names stored by setData.
 */
package com.ixrilin.wishbeen.common.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.horizontal.CurationItemView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class RecommendAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

    /**
     * curation_margin in pixels. Items take half of it on each side and all of it below. Together
     * with the half margin that SubView puts on the list's sides, every gutter is one full margin:
     * with 16px, the edges get 8+8 and the space between items gets 8+8.
     */
    private int padding;
    private View headerView;
    private Context context;
    private String regionName;
    private String curationTagName;

    public RecommendAdapter(Context context) {
        this.context = context;
        padding = this.context.getResources().getDimensionPixelSize(R.dimen.curation_margin);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        CurationItemView itemView = new CurationItemView(parent.getContext());
        return new ViewItemHolder(itemView);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Wraps the stored view as-is, so setHeaderView must be called before a header row is
        // created.
        return new ViewItemHolder(headerView);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        WishBeenFootLoadingLayout loadingLayout = new WishBeenFootLoadingLayout(parent.getContext());
        return new ViewItemHolder(loadingLayout);
    }

    public void setData(String regionName, String curationTagName) {
        this.regionName = regionName;
        this.curationTagName = curationTagName;
    }

    public void setHeaderView(View view) {
        headerView = view;
        // A placeholder node gives the header section one row; its content is never read because
        // the holder only wraps headerView.
        addHeaderItem(new TextNode(""));
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int fileSize) {
        CurationItemView itemView = (CurationItemView) holder.itemView;
        itemView.setPadding(padding / 2, itemView.getPaddingTop(), padding / 2, padding);
        itemView.setData(data);

        // The click handler reads the node from the view's tag, so it always acts on whatever item
        // is bound to that view.
        itemView.setTag(data);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode nodeItem = (JsonNode) v.getTag();
                String linkUrl = nodeItem.get("linkUrl").asText();
                WishBeenUtils.doActionByUrl(context, linkUrl);
                // The event goes through the application's current activity, using the names last
                // passed to setData.
                BaseWishBeenApplication.currentActivity.sendEvent(regionName, curationTagName, linkUrl);
            }
        });
    }
}
