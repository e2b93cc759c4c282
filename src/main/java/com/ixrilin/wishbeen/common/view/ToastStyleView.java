/*
 * Inflates a layout, hides it, and adds it as the last child of a container, so it is drawn above
 * the container's other children. show and hide change the visibility only when it differs from
 * the target. setAlpha returns the object so that calls can be chained.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ToastStyleView {

    public Context mContext;
    public View mLayout;

    public ToastStyleView(Context context, ViewGroup container, int layoutRes) {
        this.mContext = context;
        // The view is inflated without a parent, so its root layout params from XML are not
        // applied; addView then gives it the container's default params.
        this.mLayout = LayoutInflater.from(context).inflate(layoutRes, null);
        this.mLayout.setVisibility(View.GONE);
        // Adding at the child count places the view last, which means it is drawn on top.
        container.addView(this.mLayout, container.getChildCount());
    }

    public ToastStyleView setAlpha(float alpha) {
        this.mLayout.setAlpha(alpha);
        return this;
    }

    public void show() {
        if (mLayout != null && mLayout.getVisibility() != View.VISIBLE) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide () {
        if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
            mLayout.setVisibility(View.GONE);
        }
    }
}
