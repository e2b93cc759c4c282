/*
 * Builds a list footer that holds a WishBeenLoadingView centred, with 12 dp of space above and
 * below it.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The last row of a list while more of it is being loaded: the loading icon, centred.
 */
public class WishBeenFootLoadingLayout extends FrameLayout {

    public WishBeenFootLoadingLayout(Context context) {
        super(context);
        // Set here so that a RecyclerView keeps these params for the item; the full width is what
        // lets Gravity.CENTER place the icon in the middle of the list.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Utils.getPixelFormDp(context, 12);
        setPadding(0, padding, 0, padding);
        WishBeenLoadingView loadingView = new WishBeenLoadingView(context);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
