/*
 * Renders one campaign entry from a JSON node as a card with an image, a title and a revenue line,
 * and reports taps on its frame to a listener. init inflates the layout and caches the child views
 * once. setData then fills those views and keeps the node, so getDescriptionPostId and
 * getNodeCampaign can read it later. The click handler reads the listener field at tap time, so a
 * listener set after setData still gets the event.
 */
package com.ixrilin.wishbeen.common.campaign;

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

public class CampaignItemView extends BaseView {
    private SimpleDraweeView contentImage;
    private RobotoTextView txtTitle;
    private RobotoTextView txtShareButton;
    private View layoutFrame;
    /**
     * Last node passed to setData, null until then, so getDescriptionPostId must only run after
     * setData.
     */
    private JsonNode nodeCampaign;
    private DefaultEventListener<CampaignItemView> mOnItemClickListener;

    public CampaignItemView(Context context) {
        super(context);
        init();
    }

    public CampaignItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view, which lets the findViewById calls below find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_campaign_item, this, true);
        // Fills the parent's width and sizes the height to the content, replacing any params given
        // in XML.
        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutFrame = findViewById(R.id.layout_frame);
        contentImage = (SimpleDraweeView) findViewById(R.id.content_image);
        txtTitle = (RobotoTextView) findViewById(R.id.title);
        txtShareButton = (RobotoTextView) findViewById(R.id.share_button_text);
    }

    public String getDescriptionPostId() {
        // A missing key returns null. A present key goes through asText, so a numeric id comes
        // back as its text form.
        JsonNode node = nodeCampaign.get("postIdForDesc");
        return node == null ? null : node.asText();
    }

    public JsonNode getNodeCampaign() {
        return nodeCampaign;
    }

    public void setData(JsonNode nodeCampaign) {
        JsonNode nodeContent = nodeCampaign.get("content");
        // Null when either the content object or its imageUrl field is missing.
        String imageUrl = nodeContent != null ? (nodeContent.get("imageUrl") != null ? nodeContent.get("imageUrl").asText() : null) : null;
        // fall back to the default spot thumbnail when the campaign has no image
        if (imageUrl == null)
            imageUrl = WishBeenImagePath.makeThumbnailImagePath(Initializer.getInstance().defaultImages.get().get("spot"), WishBeenImagePath.SIZE_LIST_SPOT);
        FrescoHelper.displayImage(contentImage, imageUrl);
        // Reinstalled on every bind. It forwards this view, not the node, so the listener reads
        // the data from the view when the tap happens.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEvent(CampaignItemView.this);
                }
            }
        });
        // A missing title or revenueDesc is shown as an empty string, so a recycled view never
        // keeps the text of its previous item.
        String title = nodeCampaign.get("title") != null ? nodeCampaign.get("title").asText() : "";
        String revenueDesc = nodeCampaign.get("revenueDesc") != null ? nodeCampaign.get("revenueDesc").asText() : "";
        txtTitle.setText(title);
        txtShareButton.setText(revenueDesc);
        // Stored only after the views are filled.
        this.nodeCampaign = nodeCampaign;
    }

    public void setOnItemClickListener(DefaultEventListener<CampaignItemView> listener) {
        mOnItemClickListener = listener;
    }
}
