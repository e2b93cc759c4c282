/*
 * A post preview card with an image, category, title, description, source and delete icon, each
 * hidden by reset and shown only by its own show method. init inflates layout_summary_type1
 * through the base class and looks up the views by id before resetting. showType turns a numeric
 * post type into a label and a color through PostTypeHelper. showImage builds a thumbnail path at
 * the other-summary size.
 */
package com.ixrilin.wishbeen.common.view.summary;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

public class PreviewType1View extends PreviewView {
///////////////////////////////////////////// Variables /////////////////////////////////////////////

    private SimpleDraweeView mImgImage;
    private TextView mTxtCategory;
    private TextView mTxtTitle;
    private TextView mTxtDescription;
    private TextView mTxtSource;
    private View mImgDelete;

////////////////////////////////////////// Initialize Method ////////////////////////////////////////

    public PreviewType1View(Context context) {
        super(context);
        init();
    }

    public PreviewType1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        super.init(R.layout.layout_summary_type1);

        mImgImage = findViewById(R.id.img_image);
        mTxtCategory = findViewById(R.id.txt_category);
        mTxtTitle = findViewById(R.id.txt_title);
        mTxtDescription = findViewById(R.id.txt_description);
        mTxtSource = findViewById(R.id.txt_source);
        mImgDelete = findViewById(R.id.img_delete);

        // All six views start hidden until a show method reveals them.
        reset();
    }

///////////////////////////////////////////// Set Method ////////////////////////////////////////////

    public void reset() {
        mImgImage.setVisibility(GONE);
        mTxtCategory.setVisibility(GONE);
        mTxtTitle.setVisibility(GONE);
        mTxtDescription.setVisibility(GONE);
        mTxtSource.setVisibility(GONE);
        mImgDelete.setVisibility(GONE);
    }

    public void showBorder() {
        // setPadding and margins take pixels, so this draws a 1px frame around the content and
        // leaves a 1px gap to the right of the image.
        findViewById(R.id.layout_frame).setPadding(1, 1, 1, 1);
        ((ViewGroup.MarginLayoutParams) mImgImage.getLayoutParams()).rightMargin = 1;
    }

    public void showDescription(String description) {
        mTxtDescription.setVisibility(VISIBLE);
        mTxtDescription.setText(description);
    }

    public void showImage(JsonNode node) {
        // Unlike the plan preview there is no fallback node; when the built path is null or empty
        // the image is hidden.
        String path = WishBeenImagePath.makeThumbnailImagePath(node, WishBeenImagePath.SIZE_LIST_OTHER_SUMMARY);

        if (StringUtils.isEmpty(path)) {
            mImgImage.setVisibility(GONE);
        } else {
            mImgImage.setVisibility(VISIBLE);
            FrescoHelper.displayImage(mImgImage, path);
        }
    }

    public void showSource(String source) {
        mTxtSource.setVisibility(VISIBLE);
        mTxtSource.setText(source);
    }

    public void showTitle(String title) {
        mTxtTitle.setVisibility(VISIBLE);
        mTxtTitle.setText(title);
    }

    public void showType(int postType) {
        // The returned type supplies a string resource for the label and a color resource for the
        // text.
        PostTypeHelper.PostType type = PostTypeHelper.getInstance().getPostType(postType);

        String strCategory = getContext().getResources().getString(type.getStringId());
        // Holds a resolved color value rather than a resource id, which is the form setTextColor
        // expects.
        int colorId = ContextCompat.getColor(getContext(), type.getColorId());

        mTxtCategory.setVisibility(VISIBLE);
        mTxtCategory.setText(strCategory);
        mTxtCategory.setTextColor(colorId);
    }
}
