/*
 * A plan preview card with an image, a title and a description, all hidden by reset and shown one
 * at a time by the show methods. init inflates layout_summary_plan through the base class, looks
 * up the three views by id, then resets. showImage falls back to the app's default plan image node
 * when given null, builds a thumbnail path at the plan summary size, and hides the image when that
 * path is null or empty.
 */
package com.ixrilin.wishbeen.common.view.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

/**
 * 일정 미리보기 Widget
 */
public class PreviewPlanView extends PreviewView {
///////////////////////////////////////////// Variables /////////////////////////////////////////////

    private SimpleDraweeView mImgImage;
    private TextView mTxtTitle;
    private TextView mTxtDescription;

////////////////////////////////////////// Initialize Method ////////////////////////////////////////

    public PreviewPlanView(Context context) {
        super(context);
        init();
    }

    public PreviewPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The lookups must come after super.init, because the views exist only once that layout is
     * inflated.
     */
    public void init() {
        super.init(R.layout.layout_summary_plan);

        mImgImage = findViewById(R.id.img_image);
        mTxtTitle = findViewById(R.id.txt_title);
        mTxtDescription = findViewById(R.id.txt_description);

        reset();
    }

///////////////////////////////////////////// Set Method ////////////////////////////////////////////

    public void reset() {
        // Callers can reuse the card by calling reset and then only the show methods they need.
        mImgImage.setVisibility(GONE);
        mTxtTitle.setVisibility(GONE);
        mTxtDescription.setVisibility(GONE);
    }

    public void showDescription(String description) {
        mTxtDescription.setVisibility(VISIBLE);
        mTxtDescription.setText(description);
    }

    public void showImage(JsonNode linkNode) {
        JsonNode node;
        if (linkNode == null) {
            // Fall back to the default plan image
            node = Initializer.getInstance().defaultImages.get().get("plan");
        } else {
            node = linkNode;
        }

        String path = WishBeenImagePath.makeThumbnailImagePath(node, WishBeenImagePath.SIZE_LIST_PLAN_SUMMARY);

        // isEmpty is true for both null and "", so either result hides the image instead of
        // loading it.
        if (StringUtils.isEmpty(path)) {
            mImgImage.setVisibility(GONE);
        } else {
            mImgImage.setVisibility(VISIBLE);
            FrescoHelper.displayImage(mImgImage, path);
        }
    }

    public void showTitle(String title) {
        mTxtTitle.setVisibility(VISIBLE);
        mTxtTitle.setText(title);
    }
}
