/*
 * Pager over a fixed list of prebuilt ViewPage objects, added in page order through addView. The
 * pager attaches a page when it needs it and detaches it when it is destroyed. Each page stays in
 * mListView, so the same instance comes back when the pager returns to that position.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CommonViewPagerAdapter extends ExtViewPageAdapter {

    private List listItem;

    private List<ViewPage> mListView = new ArrayList<>();

    public CommonViewPagerAdapter(Activity context) {
        super(context);
    }

    public void addView(ViewPage viewPage) {
        mListView.add(viewPage);
    }

    @Override
    public int getCount() {
        return mListView.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPage rowView = mListView.get(position);

        // Page 0 gets selected() each time it is attached, including when it is rebuilt after
        // scrolling back.
        if (position == 0) rowView.selected();

        super.addView(container, rowView, position);

        return rowView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mListView for later reuse.
        super.removeView((View) object);
    }

    public void setItems(List listItem) {
        this.listItem = listItem;
    }
}
