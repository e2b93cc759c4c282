/*
 * Base RecyclerView adapter for a horizontal strip of JSON items that ends with one extra "more"
 * cell. Subclasses build and bind the normal cells and hand TYPE_MORE back to these base methods,
 * whose click calls the listener set through setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public abstract class HorizontalListAdapter extends RecyclerView.Adapter {
    public ArrayNode mData;
    public DefaultEventListener<Void> mOnMoreClickListener;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MORE = 1;

    @Override
    public int getItemCount() {

        // Adds one slot for the more cell: three items give a count of 4, and null data gives just
        // the more cell.
        return mData == null ? 1 : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot at index mData.size(), which is the last one, is the more cell, as is every
        // slot when data is null.
        if (mData != null && position < mData.size()) {
            return TYPE_NORMAL;
        } else {
            return TYPE_MORE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to ViewItemHolder, so it must come from onCreateViewHolder here or
        // from a subclass that also wraps views in ViewItemHolder.
        ViewItemHolder itemHolder = (ViewItemHolder) holder;

        itemHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is typed Void, so null is passed; setOnMoreClickListener must have
                // run before the cell is tapped.
                mOnMoreClickListener.onEvent(null);
            }
        });
    }

    /**
     * Inflates the more-cell layout whatever viewType is given, so subclasses call it only for
     * TYPE_MORE.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //더보기
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_horizontal_more, parent, false);

        return new ViewItemHolder(view);
    }

    public void setData(ArrayNode arrayNode) {
        mData = arrayNode;
    }

    public void setOnMoreClickListener(DefaultEventListener<Void> onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    public class ViewItemHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewItemHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
