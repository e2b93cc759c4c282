/*
 * Displays one row of a published plan's revenue, the date, view count and points, taken from a
 * JSON node given to setData, which also keeps the node for getNodePublishedPlanDetailRevenue.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class PublishedPlanDetailRevenueItemView extends BaseView {

    private RobotoTextView date;
    private RobotoTextView viewCount;
    private RobotoTextView point;
    private JsonNode nodePublishedPlanDetailRevenue;
    private DefaultEventListener<PublishedPlanDetailRevenueItemView> mOnItemClickListener;

    private void init() {
        // Inflates the row layout into this view itself, then sets full width and content height
        // so each row spans its parent.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_published_plan_detail_revenue, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView) findViewById(R.id.date);
        viewCount = (RobotoTextView) findViewById(R.id.view_count);
        point = (RobotoTextView) findViewById(R.id.point);
    }

    public PublishedPlanDetailRevenueItemView(Context context) {
        super(context);
        init();
    }
    public PublishedPlanDetailRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsonNode getNodePublishedPlanDetailRevenue() {
        return nodePublishedPlanDetailRevenue;
    }


    public void setData(JsonNode nodePublishedPlanDetailRevenue) {
        // Each missing field falls back to a default: no date gives empty text, no formattedCount
        // gives "0 view" and no formattedWbp gives "0.00 P". Present values get a suffix, so
        // formattedCount "1,234" shows "1,234 view" and formattedWbp "3.50" shows "3.50 P".
        String dateText = (nodePublishedPlanDetailRevenue.get("date") != null) ? nodePublishedPlanDetailRevenue.get("date").asText() : "";
        String viewCountText = (nodePublishedPlanDetailRevenue.get("formattedCount") != null) ? nodePublishedPlanDetailRevenue.get("formattedCount").asText() + " view" : "0 view";
        String pointText = (nodePublishedPlanDetailRevenue.get("formattedWbp") != null) ? nodePublishedPlanDetailRevenue.get("formattedWbp").asText() + " P" : "0.00 P";

        date.setText(dateText);
        viewCount.setText(viewCountText);
        point.setText(pointText);
        // The node is stored after the texts are set, so the getter returns the node last shown.
        this.nodePublishedPlanDetailRevenue = nodePublishedPlanDetailRevenue;
    }

    public void setOnItemClickListener(DefaultEventListener<PublishedPlanDetailRevenueItemView> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
