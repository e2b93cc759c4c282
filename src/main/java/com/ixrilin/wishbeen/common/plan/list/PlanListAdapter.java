package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

/**
 * A list of plans, with the loading row as its footer while more are loaded.
 */
public class PlanListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    private final Context mContext;
    private DefaultEventListener<PlanListItemView> mOnItemClickListener;
    private DefaultEventListener<String> mOnDeleteClickListener;
    private boolean mIsDeleteButtonShown;

    public PlanListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(DefaultEventListener<PlanListItemView> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The listener gets the id of the plan to delete: from its delete button when isButtonShown,
     * else from a long press on the plan.
     */
    public void setOnDeleteClickListener(DefaultEventListener<String> listener, boolean isButtonShown) {
        mOnDeleteClickListener = listener;
        mIsDeleteButtonShown = isButtonShown;
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        return new ViewItemHolder(new PlanListItemView(mContext));
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
        PlanListItemView itemView = (PlanListItemView) holder.itemView;
        itemView.setData(item);
        itemView.setOnItemClickListener(mOnItemClickListener);
        itemView.setOnDeleteClickListener(mOnDeleteClickListener, mIsDeleteButtonShown);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new ViewItemHolder(new WishBeenFootLoadingLayout(mContext));
    }
}
