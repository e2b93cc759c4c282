/*
 * Pager that binds each item of a list to a ViewPage of one class. Destroyed pages go onto a stack
 * and are popped and rebound for later positions; a new page is built by reflection only when the
 * stack is empty. notifyDataSetChanged drops the stack, so pages built for the old data are not
 * reused. The stack is created again lazily on the next instantiateItem.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Stack;

public class RecyclableViewPageAdapter extends ExtViewPageAdapter {

    private Activity activity;
    private Stack<ViewPage> mRecycledViewsList;

    private Class<? extends ViewPage> clazz;
    private List listItem;

    public RecyclableViewPageAdapter(Activity activity, Class<? extends ViewPage> clazz) {
        super(activity);

        this.activity = activity;
        this.clazz = clazz;
    }

    @Override
    public int getCount() {
        if (listItem == null) return 0;
        return listItem.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mRecycledViewsList == null) mRecycledViewsList = new Stack<>();

        boolean recycled;
        ViewPage viewPage;
        if (mRecycledViewsList.isEmpty()) {
            recycled = false;

            try {
                // The ViewPage class must declare a constructor taking a single Context. Any
                // reflection failure is rethrown as an unchecked exception.
                Constructor<? extends ViewPage> constructor = this.clazz.getDeclaredConstructor(Context.class);
                viewPage = (ViewPage) constructor.newInstance(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            recycled = true;
            viewPage = mRecycledViewsList.pop();
        }

        // Called for new and reused pages alike, so a reused page shows the item at its new
        // position.
        viewPage.setParam(listItem.get(position));

        // Only a newly built page at position 0 gets selected(); a reused page placed there does
        // not.
        if (!recycled && position == 0) {
            viewPage.selected();
        }

        super.addView(container, viewPage, position);

        return viewPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPage viewPage = (ViewPage) object;
        super.removeView(viewPage);

        // The stack is null between notifyDataSetChanged and the next instantiateItem, so pages
        // destroyed in that window are not kept.
        if (mRecycledViewsList != null) mRecycledViewsList.push(viewPage);
    }

    @Override
    public void notifyDataSetChanged() {
        mRecycledViewsList = null;
        super.notifyDataSetChanged();
    }

    public void setItems(List listItem) {
        // getCount reads this list directly, and null means zero pages. Call notifyDataSetChanged
        // afterwards to rebuild.
        this.listItem = listItem;
    }

}
