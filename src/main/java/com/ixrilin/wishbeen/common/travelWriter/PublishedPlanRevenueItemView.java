/*
 * A list row that shows one published plan's revenue summary: a thumbnail, the title, the points
 * earned, the view count, the publish state and the publish date. setData fills these from JSON
 * fields and falls back to fixed texts when a field is missing. It also keeps the node, so a click
 * listener can read it back through getNodePublishedPlanRevenue. A click on the frame is forwarded
 * to the registered listener together with this view.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class PublishedPlanRevenueItemView extends BaseView {

    private SimpleDraweeView planImage;
    /**
     * The node passed to the most recent setData call. It is null until setData first runs.
     */
    private JsonNode nodePublishedPlanRevenue;
    private RobotoTextView title;
    private RobotoTextView point;
    private RobotoTextView state;
    private RobotoTextView date;
    private RobotoTextView viewCount;

    private View layoutFrame;
    /**
     * This listener may be null, in which case a click does nothing.
     */
    private DefaultEventListener<PublishedPlanRevenueItemView> mOnItemClickListener;

    public PublishedPlanRevenueItemView(Context context) {
        super(context);
        init();
    }

    public PublishedPlanRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated with attachToRoot true, so its children become direct children of
        // this view and the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_published_plan_revenue, this, true);

        // The row fills the list's width, and its height follows its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutFrame = findViewById(R.id.layout_frame);
        planImage = (SimpleDraweeView) findViewById(R.id.plan_image);
        title = (RobotoTextView) findViewById(R.id.title);
        point = (RobotoTextView) findViewById(R.id.point);
        state = (RobotoTextView) findViewById(R.id.state);
        date = (RobotoTextView) findViewById(R.id.date);
        viewCount = (RobotoTextView) findViewById(R.id.view_count);
    }

    public JsonNode getNodePublishedPlanRevenue() {
        return nodePublishedPlanRevenue;
    }

    public void setData(final JsonNode data){
        // Jackson's get returns null only when the field is absent, and the default plan image
        // from Initializer is used in that case. A field that is present with a JSON null value is
        // a NullNode and is passed on as it is.
        JsonNode nodeImage = data.get("planImg");
        if (nodeImage == null)
            nodeImage = Initializer.getInstance().defaultImages.get().get("plan");

        String imageThumbnail = WishBeenImagePath.makeThumbnailImagePath(nodeImage,
                WishBeenImagePath.SIZE_LIST_SPOT);
        FrescoHelper.displayImage(planImage, imageThumbnail);

        // The click handler reads mOnItemClickListener when the click happens, not when the row is
        // bound. A listener set after setData, as the adapters do, still takes effect.
        this.layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnItemClickListener != null)
                    mOnItemClickListener.onEvent(PublishedPlanRevenueItemView.this);

            }
        });

        // These defaults stay in place for any missing field. With no formattedTotalWbp the points
        // read "0.00 P", and with "12.50" they read "12.50 P". View counts follow the same rule,
        // so "340" becomes "340 view".
        String sTitle = "";
        String sPoint = "0.00 P";
        String sViewCount = "0 view";
        String sState = "";
        String sDate = "";

        // 개별 여정 제목
        if (data.get("name") != null) {
            sTitle = data.get("name").asText();
        }

        // 수익 Wishbeen Point
        if (data.get("formattedTotalWbp") != null) {
            sPoint = data.get("formattedTotalWbp").asText() + " P";
        }

        // 개별 여정 조회수
        if (data.get("formattedTotalPvrCount") != null) {
            sViewCount = data.get("formattedTotalPvrCount").asText() + " view";
        }

        // 개별 여정 발행 상태
        if (data.get("formattedStatePublishForPVR") != null) {
           sState = data.get("formattedStatePublishForPVR").asText();
        }

        // 개별 여정 발행 날짜
        if (data.get("formattedFirstPublishDateForPVR") != null) {
            sDate = data.get("formattedFirstPublishDateForPVR").asText();
        }

        title.setText(sTitle);
        point.setText(sPoint);
        viewCount.setText(sViewCount);
        date.setText(sDate);
        state.setText(sState);

        // The node is stored after binding, so getNodePublishedPlanRevenue returns the node that
        // the row currently shows.
        this.nodePublishedPlanRevenue = data;
    }

    /**
     * Replaces any earlier listener, so a recycled row calls only the listener from its latest
     * bind.
     */
    public void setOnItemClickListener(DefaultEventListener<PublishedPlanRevenueItemView> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
