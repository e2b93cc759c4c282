/*
 * Hosts a PlanDownloadListView in the default wrapper layout under an action bar that has a back
 * button and the download title, then selects the view so it reads the downloaded plans from
 * storage as soon as the screen opens.
 */
package com.ixrilin.wishbeen.common.download;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

/**
 * The downloaded plans on their own: the screen of the offline start, and of My page's downloads.
 */
public class PlanDownloadListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.download);
        PlanDownloadListView listView = new PlanDownloadListView(this);
        ((FrameLayout) findViewById(R.id.layout_view_holder)).addView(listView);
        // The view fills its list only on selected(), setParam() or a finished download, so
        // without this call the screen would open empty.
        listView.selected();
    }
}
