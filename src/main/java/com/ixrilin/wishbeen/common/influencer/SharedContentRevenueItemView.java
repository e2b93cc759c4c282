/*
 * Shows one shared content's revenue as a row: thumbnail image, title, total points, date and
 * type. setData fills the row from a JSON node, falling back to defaults for missing fields. It
 * also wires a click on the frame to whatever listener is set. The node is stored so a click
 * handler can read fields such as cType and cId from it later.
 */
package com.ixrilin.wishbeen.common.influencer;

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

public class SharedContentRevenueItemView extends BaseView {

    private View layoutFrame;
    private SimpleDraweeView contentImage;
    private RobotoTextView title;
    private RobotoTextView point;
    private RobotoTextView date;
    private RobotoTextView type;

    private JsonNode nodeSharedContentRevenue;

    /**
     * Returns the node from the latest setData call, or null before the first one.
     */
    public JsonNode getNodeSharedContentRevenue() {
        return nodeSharedContentRevenue;
    }

    public SharedContentRevenueItemView(Context context) {
        super(context);
        init();
    }

    public SharedContentRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is attached directly to this view, and the fixed params below make the row
        // full width with content height.
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_content_revenue, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutFrame = findViewById(R.id.layout_frame);
        contentImage = (SimpleDraweeView) findViewById(R.id.content_image);
        title = (RobotoTextView) findViewById(R.id.title);
        point = (RobotoTextView) findViewById(R.id.point);
        date = (RobotoTextView) findViewById(R.id.date);
        type = (RobotoTextView) findViewById(R.id.type);

    }

    public void setData(final JsonNode nodeSharedContentRevenue) {
        JsonNode nodeImageUrl = nodeSharedContentRevenue.get("imageUrl");
        // With no "imageUrl" field, the thumbnail path is built from the initializer's default
        // "spot" image at the list-spot size.
        String imageUrl = nodeImageUrl != null ? nodeImageUrl.asText() : WishBeenImagePath.makeThumbnailImagePath(
                Initializer.getInstance().defaultImages.get().get("spot"), WishBeenImagePath.SIZE_LIST_SPOT);
        FrescoHelper.displayImage(contentImage, imageUrl);

        // A new click listener is set on every bind. It reads mOnItemClickListener only when
        // clicked, so a listener set after setData, as the adapter does, still takes effect.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener has been set, the click is ignored.
                if (mOnItemClickListener != null) mOnItemClickListener.onEvent(SharedContentRevenueItemView.this);
            }
        });

        String nodeTitle = nodeSharedContentRevenue.get("contentName") != null ? nodeSharedContentRevenue.get("contentName").asText() : "";
        // For example, {"formattedTotalWbp":"3.50"} gives "3.50 P" and an absent field gives "0.00
        // P". Title, date and type fall back to "".
        String nodePoint = nodeSharedContentRevenue.get("formattedTotalWbp") != null ? (nodeSharedContentRevenue.get("formattedTotalWbp").asText() + " P") : "0.00 P";
        String nodeDate = nodeSharedContentRevenue.get("date") != null ? nodeSharedContentRevenue.get("date").asText() : "";
        String nodeType = nodeSharedContentRevenue.get("type") != null ? nodeSharedContentRevenue.get("type").asText() : "";

        title.setText(nodeTitle);
        point.setText(nodePoint);
        date.setText(nodeDate);
        type.setText(nodeType);

        // Kept so click handlers can read fields from the bound node through the getter.
        this.nodeSharedContentRevenue = nodeSharedContentRevenue;

    }

    /**
     * Read when the frame is clicked. It stays null until setOnItemClickListener is called.
     */
    private DefaultEventListener<SharedContentRevenueItemView> mOnItemClickListener;

    public void setOnItemClickListener(DefaultEventListener<SharedContentRevenueItemView> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
