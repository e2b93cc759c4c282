/*
 * Scroll listeners and list helpers for RecyclerView screens that use an ExtManager and a
 * header/footer adapter. On every onScrolled call, each listener reads the first visible position,
 * the attached child count and the item count from the manager. It turns them into a callback: a
 * bottom-reached flag, a load-more event fired once per item count, or a visibility update for an
 * external controller. hasScroll inspects a LinearLayoutManager directly. checkAndSetListData
 * appends a fetched page to the adapter and manages a footer item and an empty-state layout.
 */
package com.ixrilin.wishbeen.common.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtManager;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

public class RecyclerViewUtils {

    /**
     * Reports on every scroll callback whether the list rests exactly at its end, so the listener
     * receives a value on each scroll, including many repeated true or false values, not only on
     * change.
     */
    public static class OnScrollBottomListener extends RecyclerView.OnScrollListener {
        private DefaultEventListener<Boolean> mListener;
        private ExtManager                    mLayoutManager;

        public OnScrollBottomListener(ExtManager layoutManager, DefaultEventListener<Boolean> listener) {
            mLayoutManager = layoutManager;
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
            // Position one past the last attached child. Example: first visible 10 and 5 children
            // give 15, so with 15 items the end is attached and the pixel check below runs.
            int lastVisibleItem = mLayoutManager.findFirstVisibleItemPosition2() + mLayoutManager.getChildCount();
            if (lastVisibleItem >= mLayoutManager.getItemCount()) {
                View lastItem = mLayoutManager.getChildAt(mLayoutManager.getChildCount() - 1);
                // The cast holds because RecyclerView child layout params extend
                // MarginLayoutParams; the margin is added so a spaced last item still lines up
                // with the edge.
                int bottomOfLastViewWithMargin = lastItem.getBottom() + ((ViewGroup.MarginLayoutParams) lastItem.getLayoutParams()).bottomMargin;
                // Exact pixel equality with the padded bottom edge, so a last item that is
                // attached but not yet fully scrolled in reports false.
                if (bottomOfLastViewWithMargin == bottom) {

                    mListener.onEvent(true);

                } else {
                    mListener.onEvent(false);
                }
            } else {

                mListener.onEvent(false);
            }
        }
    }

    /**
     * Fires mListener once each time the end of the list is reached with an item count not seen
     * before; prevTotalItemCount holds the count at the last firing, so scrolling further at the
     * bottom does not repeat the event until the count changes.
     */
    public static class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        private int                           prevTotalItemCount = 0;
        private ExtManager                    mLayoutManager;
        private DefaultEventListener<Void>    mListener;

        public OnLoadMoreListener(ExtManager layoutManager, DefaultEventListener<Void> listener) {
            mLayoutManager = layoutManager;
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition2();
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();

            // Example: 20 items, first visible 15 and 5 children give 20 >= 20 with prev 0, so the
            // event fires and prev becomes 20. It fires again only after the count changes, e.g.
            // to 40; if a load adds nothing, the count stays 20 and no further event comes.
            if (visibleItemCount + firstVisibleItem >= totalItemCount && prevTotalItemCount != totalItemCount) {
                prevTotalItemCount = totalItemCount;
                mListener.onEvent(null);
            }
        }

        /**
         * Call when the list is cleared or reloaded, so a new list whose count equals the last
         * recorded one can trigger the event again.
         */
        public void reset() {

            prevTotalItemCount = 0;
        }
    }

    /**
     * Passes the first attached child view and the first visible position to the controller on
     * each scroll, except the very first onScrolled call this instance receives.
     */
    public static class OnVisibleLayoutControlScrollListener extends RecyclerView.OnScrollListener {
        private ExtManager            mLayoutManager;
        private VisibleLayoutController mVisibleLayoutController;
        private boolean               isFirstTime = true;

        public OnVisibleLayoutControlScrollListener(ExtManager layoutManager, VisibleLayoutController controller) {
            mLayoutManager = layoutManager;
            mVisibleLayoutController = controller;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The flag is never set back, so exactly one callback per listener instance is
            // dropped.
            if (isFirstTime) {
                isFirstTime = false;
                return;
            }
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition2();
            View firstItem       = mLayoutManager.getChildAt(0);
            mVisibleLayoutController.setVisibility(firstItem, firstVisibleItem);
        }
    }

    /**
     * Returns false only when the manager is a LinearLayoutManager, an adapter is set, and the
     * last adapter item is completely visible; any other manager or a missing adapter yields true.
     * Example: 10 items with position 9 fully shown gives false, with 8 as the last full one gives
     * true. An empty adapter gives -1 on both sides (NO_POSITION), so false.
     */
    public static boolean hasScroll(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        boolean result = true;

        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
                if (lastVisibleItemPosition != adapter.getItemCount() - 1) result = true;
                else result = false;
            }
        }

        return result;
    }

    /**
     * Same as the five-argument form with isInitialLoad false, so a short page drops the footer
     * and an empty list shows noDataLayout.
     */
    public static void checkAndSetListData(RecycleHFAdapter adapter, ArrayNode items, int pageSize, NoDataLayout noDataLayout) {
        checkAndSetListData(adapter, items, pageSize, noDataLayout, false);
    }

    /**
     * @param isInitialLoad true이면 데이터 없음 메시지를 표시하지 않는다.
     */
    public static void checkAndSetListData(RecycleHFAdapter adapter, ArrayNode items, int pageSize, NoDataLayout noDataLayout, boolean isInitialLoad) {

        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
        // A pageSize of -1 turns footer handling off. The empty-body check runs before this page
        // is added, so the empty footer item is added only for the first page, and later pages
        // keep or remove that same footer.
        if (pageSize != -1) {
            if (adapter.getBodyItems().size() == 0) {
                adapter.addFooterItem(new ObjectMapper().createObjectNode());
            }

            // A null page, or outside the initial load a page shorter than pageSize, removes the
            // footers. Example: pageSize 20 with 7 items gives 7 < 20 and clears them; 20 items
            // keeps them.
            if (items == null || (isInitialLoad == false && items.size() < pageSize)) {
                adapter.clearFooterItems();
            }
        }

        if (items != null) {
            adapter.addBodyItems(items);
        }

        // Checked after adding, so it counts this page too; during the initial load the empty
        // state stays hidden even with no data.
        if (isInitialLoad == false && adapter.getBodyItems().size() == 0 && noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
