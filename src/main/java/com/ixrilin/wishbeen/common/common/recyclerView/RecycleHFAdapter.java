/*
 * Maps each adapter position onto header, body or footer by the sizes of the three lists. The view
 * type chooses which create hook runs, and a bind gets the index within its part. Subclasses must
 * supply the body hooks; header and footer create hooks return null unless overridden, so a
 * subclass that adds header or footer items must override them. The adapter remembers the
 * RecyclerViews it is attached to, to replay their layout animation and to add the bottom space.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of three parts: header items, then body items, then footer items. Adding or
 * clearing items does not notify the list; the caller notifies once it has made its changes.
 * The position a bind gets is the item's position within its part.
 */
public abstract class RecycleHFAdapter<H, B, F> extends RecyclerView.Adapter<RecycleHFAdapter.ViewItemHolder> {
    /**
     * These three values are also the view types passed to the hooks.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BODY = 1;
    public static final int TYPE_FOOTER = 2;

    private final List<H> mHeaderItems = new ArrayList<>();
    private final List<B> mBodyItems = new ArrayList<>();
    private final List<F> mFooterItems = new ArrayList<>();
    /**
     * Each RecyclerView the adapter is attached to right now.
     */
    private final List<RecyclerView> mRecyclerViews = new ArrayList<>();
    /**
     * Zero means no space below the last item.
     */
    private int mPaddingBottomDp = 0;

    public static class ViewItemHolder extends RecyclerView.ViewHolder {
        public ViewItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null unless overridden, so a subclass that adds header items must override it.
     */
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindHeaderViewHolder(ViewItemHolder holder, H item, int position, int viewType) {
    }

    public abstract ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBodyViewHolder(ViewItemHolder holder, B item, int position, int viewType);

    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindFooterViewHolder(ViewItemHolder holder, F item, int position, int viewType) {
    }

    public void addHeaderItem(H item) {
        mHeaderItems.add(item);
    }

    public void addBodyItem(B item) {
        mBodyItems.add(item);
    }

    public void addBodyItems(List<B> items) {
        mBodyItems.addAll(items);
    }

    /**
     * For the adapters whose body items are the JSON nodes of a server list.
     */
    @SuppressWarnings("unchecked")
    public void addBodyItems(ArrayNode items) {
        // Each node is cast to B without a check, so this is for adapters whose B is JsonNode, as
        // in CardListAdapter.
        for (JsonNode item : items) {
            mBodyItems.add((B) item);
        }
    }

    public void addFooterItem(F item) {
        mFooterItems.add(item);
    }

    public void clearAll() {
        mHeaderItems.clear();
        mBodyItems.clear();
        mFooterItems.clear();
    }

    public void clearBodyItems() {
        mBodyItems.clear();
    }

    public void clearFooterItems() {
        mFooterItems.clear();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it also reach the list
     * without a notify.
     */
    public List<B> getBodyItems() {
        return mBodyItems;
    }

    public List<F> getFooterItems() {
        return mFooterItems;
    }

    @Override
    public int getItemCount() {
        return mHeaderItems.size() + mBodyItems.size() + mFooterItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 1 header, 3 body and 2 footer items give type HEADER at 0, BODY at 1 to 3 and
        // FOOTER at 4 and 5.
        if (position < mHeaderItems.size()) return TYPE_HEADER;
        if (position < mHeaderItems.size() + mBodyItems.size()) return TYPE_BODY;
        return TYPE_FOOTER;
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than header or footer goes to the body hook.
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            default:
                return onCreateBodyViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewItemHolder holder, int position) {
        int headerCount = mHeaderItems.size();
        int bodyCount = mBodyItems.size();
        if (position < headerCount) {
            onBindHeaderViewHolder(holder, mHeaderItems.get(position), position, TYPE_HEADER);
        } else if (position < headerCount + bodyCount) {
            // Example: with 1 header item, position 3 binds body index 2.
            int index = position - headerCount;
            onBindBodyViewHolder(holder, mBodyItems.get(index), index, TYPE_BODY);
        } else {
            int index = position - headerCount - bodyCount;
            onBindFooterViewHolder(holder, mFooterItems.get(index), index, TYPE_FOOTER);
        }
    }

    public void notifyBodyItemInserted(int bodyPosition) {
        // Turns a body index into an adapter position: with 2 headers, body index 0 is position 2.
        // The body list must already hold the change.
        notifyItemInserted(mHeaderItems.size() + bodyPosition);
    }

    public void notifyBodyItemRemoved(int bodyPosition) {
        notifyItemRemoved(mHeaderItems.size() + bodyPosition);
    }

    /**
     * Redraws the whole list, letting its layout animation run again.
     */
    public void notifyDataSetChangedWithAnimation() {
        notifyDataSetChanged();
        for (RecyclerView recyclerView : mRecyclerViews) {
            // Only lists that have a layout animation replay it, for example after
            // ExtRecyclerView.setItemAnimation.
            if (recyclerView.getLayoutAnimation() != null) recyclerView.scheduleLayoutAnimation();
        }
    }

    /**
     * Space in dp left below the last item of the list.
     */
    public void setPaddingBottom(int paddingBottomDp) {
        mPaddingBottomDp = paddingBottomDp;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerViews.add(recyclerView);
        // The decoration is added on each attach and removed on detach, so one list never holds it
        // twice.
        recyclerView.addItemDecoration(mBottomSpace);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(mBottomSpace);
        mRecyclerViews.remove(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private final RecyclerView.ItemDecoration mBottomSpace = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only the very last item gets the space, which is the last footer when there are
            // footers; NO_POSITION comes for views not tied to an adapter position.
            if (mPaddingBottomDp > 0 && position != RecyclerView.NO_POSITION && position == getItemCount() - 1) {
                outRect.bottom = Utils.getPixelFormDp(view.getContext(), mPaddingBottomDp);
            }
        }
    };
}
