/*
 * A fragment for the travel writer's revenue screen. It logs a view event, inflates the screen
 * layout and builds a PublishedPlanRevenuesView. It starts that view's first load with default
 * parameters, sets the action bar title and hides its right buttons, then places the list inside
 * frame_layout.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class TravelWriterRevenuesFragment extends BaseFragment {

    private View mRootView;


    private PublishedPlanRevenuesView publishedPlanRevenuesView;
    public PublishedPlanRevenueParam param;

    private WishBeenDefaultActionBar actionBar;

    private void setActionBar() {
        // A local variable is used here, and the top action bar is cast to
        // WishBeenDefaultActionBar. reset clears the state left by the previous screen before the
        // title is set.
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();

        actionBar.showTitle(R.string.title_revenue_of_publish);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.sendEvent("publishedPlanRevenue", "view", "publishedPlanRevenues");

        mRootView = inflater.inflate(R.layout.activity_published_plan_revenues, container, false);

        publishedPlanRevenuesView = new PublishedPlanRevenuesView(getContext());

        // The first request is sent here, before the view is attached, with page 0, 20 rows and
        // sorting by firstPublishDateForPVR.
        publishedPlanRevenuesView.setParam(new PublishedPlanRevenueParam());

        setActionBar();

        ((FrameLayout)mRootView.findViewById(R.id.frame_layout)).addView(publishedPlanRevenuesView);

        return mRootView;

    }

}
