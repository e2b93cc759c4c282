/*
 * Binds wish board rows: each body item is a JsonNode shown in a WishBoardItemView, which gets the
 * board Type and the two click listeners held here. Header and footer creation return null, and
 * their bind methods are empty.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;

public class WishBoardAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    private DefaultEventListener<String> mOnAddSpotClickListener;
    private DefaultEventListener<String> mOnItemClickListener;
    private WishBoardView.Type mType;

    /**
     * The type is fixed for the adapter's life and passed to every bound row.
     */
    public WishBoardAdapter(WishBoardView.Type type){
        mType = type;
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Set both listeners before rows are created: onCreateBodyViewHolder copies the current
     * references into each new view, so a later call does not reach rows that already exist.
     */
    public void setOnAddSpotClickListener(DefaultEventListener<String> l){mOnAddSpotClickListener = l;}
    public void setOnItemClickListener(DefaultEventListener<String> l)  {mOnItemClickListener = l;}

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        WishBoardItemView view = new WishBoardItemView(parent.getContext());
        // Rows fill the list width and take their own height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnAddSpotClickListener(mOnAddSpotClickListener);
        view.setOnItemClickListener(mOnItemClickListener);
        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
        ((WishBoardItemView)holder.itemView).setData(item, mType);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {

    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {

    }

}
