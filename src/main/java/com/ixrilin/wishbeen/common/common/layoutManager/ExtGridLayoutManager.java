package com.ixrilin.wishbeen.common.common.layoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class ExtGridLayoutManager extends GridLayoutManager implements ExtManager {

    public ExtGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * The first visible position, or 0 while nothing is laid out (where the base answers -1).
     */
    @Override
    public int findFirstVisibleItemPosition2() {
        return Math.max(0, findFirstVisibleItemPosition());
    }
}
