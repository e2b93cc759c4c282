/*
 * Base for pagers whose pages are ViewPage views. Each page is attached with a tag built from the
 * adapter's class name and position, so a page can be found again by position. select passes the
 * position through a PrevEventFilter, which calls eventListener back; the listener then calls
 * selected() on the tagged page on the UI thread. The container is remembered from the latest
 * addView, and getView and select do nothing before the first one.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import androidx.viewpager.widget.PagerAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilin.wishbeen.common.utils.PrevEventFilter;

public abstract class ExtViewPageAdapter extends PagerAdapter {

    private Activity activity;
    private ViewGroup container;

    private PrevEventFilter prevEventFilter;
    /**
     * Switches to the UI thread before touching views. The page may have been removed by then,
     * which is why the lookup is null-checked.
     */
    private PrevEventFilter.EventListener eventListener = new PrevEventFilter.EventListener<Integer>() {
        @Override
        public void onEvent(final Integer position) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewPage view = (ViewPage) container.findViewWithTag(getTagName(position));
                    if (view != null) view.selected();
                }
            });
        }

    };

    public ExtViewPageAdapter(Activity activity) {
        this.activity = activity;
        prevEventFilter = new PrevEventFilter(500);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view, so identity decides the match.
        return view == object;
    }

    public void addView(ViewGroup container, ViewPage viewPage, int position) {
        this.container = container;

        viewPage.setTag(getTagName(position));

        container.addView(viewPage);
    }

    public void removeView(View view) {
        container.removeView(view);
    }

    public ViewPage getView(int position) {
        if (container == null) return null;
        return (ViewPage) container.findViewWithTag(getTagName(position));
    }

    public void select(int position) {
        if (container == null) return;

        prevEventFilter.push(eventListener, position);
    }

    public String getTagName(int position) {
        // Uses the runtime class, so a RecyclableViewPageAdapter at position 2 tags its page
        // "RecyclableViewPageAdapter$2". A reused page is retagged when it is added again.
        return getClass().getSimpleName() + "$" + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
