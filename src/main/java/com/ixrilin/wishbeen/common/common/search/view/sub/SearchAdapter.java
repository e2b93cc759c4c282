/*
 * Adapts a list of JSON search results to a header/footer RecyclerView adapter. Each body item
 * becomes a SimpleListItemView showing one text field, chosen by the key given at construction,
 * and a click hands that item's JSON back through the listener. No headers are built, and footer
 * items render as a loading row.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

public class SearchAdapter extends CardListAdapter {

    private DefaultEventListener<JsonNode> mListener;
    /**
     * Field name read from each item to get the row text.
     */
    private String mTextKey;

    public SearchAdapter(String textKey) {
        mTextKey = textKey;
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        SimpleListItemView itemView = new SimpleListItemView(parent.getContext());
        return new RecycleHFAdapter.ViewItemHolder(itemView);
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // No header view is built, so this list expects no header rows.
        return null;
    }

    /**
     * Footer items show the loading_list layout, for example while a next page is being fetched.
     */
    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
        return new RecycleHFAdapter.ViewItemHolder(view);
    }

    /**
     * Must be set before any row is clicked, since the click handler calls it directly.
     */
    public void setOnItemClickListener (DefaultEventListener<JsonNode> listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) {
        SimpleListItemView itemView = (SimpleListItemView) holder.itemView;
        itemView.setText(item.get(mTextKey).asText());
        // The item is stored as the view's tag, so the click handler reads the item bound most
        // recently, even after the view is recycled for another position.
        itemView.setTag(item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode data  = (JsonNode) v.getTag();
                mListener.onEvent(data);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) {
    }

    @Override
    public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) {
    }
}
