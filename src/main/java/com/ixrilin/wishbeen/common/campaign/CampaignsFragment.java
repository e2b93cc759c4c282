/*
 * Shows the campaign list screen. It logs a view event, inflates the screen layout and places a
 * CampaignsView, started with default CampaignParam settings, into its frame. It also sets the
 * shared top action bar to show only the campaign title.
 */
package com.ixrilin.wishbeen.common.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class CampaignsFragment extends BaseFragment {
    public CampaignParam param;
    private WishBeenDefaultActionBar actionBar;
    private View mRootView;
    private CampaignsView campaignsView;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        // reset runs first, so buttons left by an earlier screen are cleared before the title is
        // set and both right buttons are hidden.
        actionBar.reset();
        actionBar.showTitle(R.string.title_campaign);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("campaign", "view", "campaigns");

        mRootView = inflater.inflate(R.layout.activity_campaigns, container, false);

        campaignsView = new CampaignsView(getContext());
        // setParam starts the first page request at once, before the view is added to the frame.
        campaignsView.setParam(new CampaignParam());

        setActionBar();

        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(campaignsView);

        return mRootView;
    }
}
