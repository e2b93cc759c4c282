/*
 * Shows an influencer's shared contents and their revenues. It inflates the revenues layout, adds
 * a SharedContentRevenuesView given a new SharedContentRevenueParam into its frame layout, and
 * sets the host activity's action bar to the shared-contents title with both right buttons hidden.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

/**
 * The contents an influencer shared, with what each earned, from page 0.
 */
public class InfluencerRevenuesFragment extends BaseFragment {

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        // The host activity's action bar is reset first, so buttons or titles left by another
        // screen do not remain before this screen's title is set.
        actionBar.reset();
        actionBar.showTitle(R.string.title_shared_contents);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("sharedContentRevenue", "view", "sharedContentRevenues");
        View rootView = inflater.inflate(R.layout.activity_published_plan_revenues, container, false);
        SharedContentRevenuesView sharedContentRevenuesView = new SharedContentRevenuesView(getContext());
        // The view gets its parameter before it is attached to the frame layout.
        sharedContentRevenuesView.setParam(new SharedContentRevenueParam());
        setActionBar();
        ((FrameLayout) rootView.findViewById(R.id.frame_layout)).addView(sharedContentRevenuesView);
        return rootView;
    }
}
