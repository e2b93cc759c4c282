/*
 * Shows the revenue breakdown of one published plan by placing a PublishedPlanDetailRevenueView
 * inside the inflated layout's frame. The plan comes from
 * PublishedPlanDetailRevenueActivity.currentPublishedPlan, whose "_id" becomes the plan id of the
 * view's request param, so that field must be filled before this view is created.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class PublishedPlanDetailRevenueFragment extends BaseFragment {

    private View mRootView;
    private PublishedPlanDetailRevenueView publishedPlanDetailRevenueView;
    public PublishedPlanRevenueParam param;

    /**
     * Resets the shared top bar to the revenue title with both right buttons hidden.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_revenue_of_published_plan);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("publishedPlanDetailRevenue", "view", "publishedPlanDetailRevenue");
        mRootView = inflater.inflate(R.layout.activity_published_plan_detail_revenue, container, false);
        publishedPlanDetailRevenueView = new PublishedPlanDetailRevenueView(getContext());

        // The plan node must contain "_id"; otherwise get returns null and asText below throws.
        JsonNode publishedPlan = PublishedPlanDetailRevenueActivity.currentPublishedPlan;
        PublishedPlanDetailRevenueParam param = new PublishedPlanDetailRevenueParam();
        param.setPlanId(publishedPlan.get("_id").asText());

        publishedPlanDetailRevenueView.setParam(param);
        setActionBar();

        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(publishedPlanDetailRevenueView);

        return mRootView;
    }
}
