/*
 * Shows one day of revenue for a shared content as a list row. The row has six text views: date,
 * total points, page-view count and points, and campaign count and points. setData fills these
 * from a JSON node. A field missing from the node gets a default text: "" for the date, "0 view"
 * for the counts and "0.00 P" for the point values. The node is kept so it can be read back later
 * with the getter.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class SharedContentDetailRevenueItemView extends BaseView {
    private RobotoTextView date;
    private RobotoTextView totalPoint;

    private RobotoTextView pageViewCount;
    private RobotoTextView pageViewPoint;

    private RobotoTextView campaignCount;
    private RobotoTextView campaignPoint;

    private JsonNode nodeSharedContentDetailRevenue;

    /**
     * Returns the node from the latest setData call, or null if setData has not been called yet.
     */
    public JsonNode getNodeSharedContentDetailRevenue() {
        return nodeSharedContentDetailRevenue;
    }

    public SharedContentDetailRevenueItemView(Context context) {
        super(context);
        init();
    }

    public SharedContentDetailRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_content_detail_revenue, this, true);
        // Width fills the parent and height wraps the content. This is set in code because the
        // adapter creates this view with the plain constructor, so no layout params come from XML.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView) findViewById(R.id.date);
        totalPoint = (RobotoTextView) findViewById(R.id.total_point);

        pageViewCount = (RobotoTextView) findViewById(R.id.page_view_count);
        pageViewPoint = (RobotoTextView) findViewById(R.id.page_view_point);


        campaignCount = (RobotoTextView) findViewById(R.id.campaign_count);
        campaignPoint = (RobotoTextView) findViewById(R.id.campaign_point);
    }

    public void setData(final JsonNode nodeSharedContentDetailRevenue) {
        // Jackson's get returns null for an absent field, which picks the fallback. For example,
        // an absent "date" gives "", and {"formattedPvrCount":"12"} gives "12 view" on the next
        // lines.
        String nodeDate = nodeSharedContentDetailRevenue.get("date") != null ? nodeSharedContentDetailRevenue.get("date").asText() : "";
        String nodeTotal = nodeSharedContentDetailRevenue.get("formattedTotalWbpOfDay") != null ? (nodeSharedContentDetailRevenue.get("formattedTotalWbpOfDay").asText() + " P") : "0.00 P";
        String nodePage = nodeSharedContentDetailRevenue.get("formattedPvrCount") != null ? (nodeSharedContentDetailRevenue.get("formattedPvrCount").asText() + " view") : "0 view";
        String nodePageP = nodeSharedContentDetailRevenue.get("formattedPvrWbp") != null ? (nodeSharedContentDetailRevenue.get("formattedPvrWbp").asText() + " P") : "0.00 P";
        String nodeCampa = nodeSharedContentDetailRevenue.get("formattedCpCount") != null ? (nodeSharedContentDetailRevenue.get("formattedCpCount").asText() + " view") : "0 view";
        String nodeCampaigP  = nodeSharedContentDetailRevenue.get("formattedCpWbp") != null ? (nodeSharedContentDetailRevenue.get("formattedCpWbp").asText() + " P") : "0.00 P";

        date.setText(nodeDate);
        totalPoint.setText(nodeTotal);

        pageViewCount.setText(nodePage);
        pageViewPoint.setText(nodePageP);

        campaignCount.setText(nodeCampa);
        campaignPoint.setText(nodeCampaigP);

        // The node is stored only after all texts are set, so the getter always matches what is on
        // screen.
        this.nodeSharedContentDetailRevenue = nodeSharedContentDetailRevenue;
    }


    private DefaultEventListener<SharedContentDetailRevenueItemView> mOnItemClickListener;

    public void setOnItemClickListener(DefaultEventListener<SharedContentDetailRevenueItemView> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
