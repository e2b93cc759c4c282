package com.ixrilin.wishbeen.common.common.layoutManager;

import android.content.Context;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtLinearLayoutManager extends LinearLayoutManager implements ExtManager {
    private int mExtraLayoutSpace = 0;
    private boolean mClearExtraSpaceAfterLoading = false;
    private boolean mSaveState = true;

    public ExtLinearLayoutManager(Context context) {
        super(context);
    }

    public ExtLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The first visible position, or 0 while nothing is laid out (where the base answers -1).
     */
    @Override
    public int findFirstVisibleItemPosition2() {
        return Math.max(0, findFirstVisibleItemPosition());
    }

    /**
     * Lays out this many extra pixels beyond the screen, so that the rows there are ready before
     * they scroll in; the extra space is dropped once the first layout with items is done.
     */
    public void setExtraLayoutSpaceWithClearAfterLoading(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
        mClearExtraSpaceAfterLoading = true;
    }

    /**
     * Whether the scroll position is kept when the list is restored.
     */
    public void setSaveState(boolean saveState) {
        mSaveState = saveState;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return mExtraLayoutSpace > 0 ? mExtraLayoutSpace : super.getExtraLayoutSpace(state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mClearExtraSpaceAfterLoading && state.getItemCount() > 0) {
            mExtraLayoutSpace = 0;
            mClearExtraSpaceAfterLoading = false;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return mSaveState ? super.onSaveInstanceState() : null;
    }
}
