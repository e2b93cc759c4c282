package com.ixrilin.wishbeen.common.common.layoutManager;

import android.view.View;

/**
 * What the list scroll listeners read of a layout manager.
 */
public interface ExtManager {
    int findFirstVisibleItemPosition2();

    int getChildCount();

    View getChildAt(int index);

    int getItemCount();
}
