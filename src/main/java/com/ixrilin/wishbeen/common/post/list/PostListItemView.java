/*
 * Renders one post row from a JSON node: a category label in the post type's colour, title, author
 * nickname, thumbnail, text excerpt, like and comment counts, and an optional coupon label.
 * setData first calls reset, so a recycled view shows nothing left over from its previous post,
 * and then shows each part the node supplies. A click on the frame goes to the listener set
 * through setOnItemClickListener. That listener receives the view itself, so it can read
 * getPostId.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

import org.apache.commons.lang3.StringUtils;

public class PostListItemView extends PreviewView {

    /**
     * SUMMARY makes setData set the frame height to 100dp; LIST leaves the height from the layout.
     */
    public enum Type {
        SUMMARY,
        LIST
    }

    /**
     * Replaced from the node's "_id" on every setData call, and null before the first call.
     */
    private String postId;

    private SimpleDraweeView imgImage;

    private View imgDelete;

    private TextView txtCategory;

    private TextView txtSource;

    private TextView txtTitle;

    private TextView txtDescription;

    private TextView txtRecommendCnt;

    private TextView txtCommentCnt;

    private TextView txtCoupon;

    public PostListItemView(Context context) {
        super(context);
        init();
    }

    public PostListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates the row layout with this view as its parent, so every child lookup below
        // searches that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_list_item, PostListItemView.this);
        imgImage = (SimpleDraweeView) findViewById(R.id.img_image);
        txtCategory = ((TextView) findViewById(R.id.txt_category));
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtSource = (TextView) findViewById(R.id.txt_source);
        txtRecommendCnt = (TextView) findViewById(R.id.txt_recommend_cnt);
        txtCommentCnt = (TextView) findViewById(R.id.txt_comment_cnt);
        txtCoupon = (TextView) findViewById(R.id.txt_coupon);
        imgDelete = (View) findViewById(R.id.img_delete);

        PostListItemView.this
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hides each optional part before a new post is bound. The source uses INVISIBLE rather than
     * GONE, so it keeps its space in the row while hidden.
     */
    private void reset() {
        imgImage.setVisibility(View.GONE);
        txtCategory.setVisibility(View.GONE);
        txtTitle.setVisibility(View.GONE);
        txtDescription.setVisibility(View.GONE);
        txtSource.setVisibility(View.INVISIBLE);
        imgDelete.setVisibility(View.GONE);
        txtCoupon.setVisibility(View.GONE);
        txtRecommendCnt.setText("0");
        txtCommentCnt.setText("0");
    }

    private void showCategory(final int type) {
        PostTypeHelper.PostType row = PostTypeHelper.getInstance().getPostType(type);
        String name = getContext().getResources().getString(row.getStringId());
        int colorId = ContextCompat.getColor(getContext(), row.getColorId());
        txtCategory.setVisibility(View.VISIBLE);
        txtCategory.setText(name);
        txtCategory.setTextColor(colorId);
    }

    private void showDescription(String text) {
        // Text that is empty or only whitespace leaves the description hidden, as reset left it. A
        // null argument would throw, but setData always passes a string.
        if (!"".equals(text.trim())) {
            txtDescription.setVisibility(VISIBLE);
            txtDescription.setText(text);
        }
    }

    private void showImage(final JsonNode image) {
        // An empty path leaves the thumbnail hidden. Otherwise the image loads through Fresco.
        String imagePath =
                WishBeenImagePath.makeThumbnailImagePath(image,
                        WishBeenImagePath.SIZE_LIST_COMMUNITY);
        if (StringUtils.isEmpty(imagePath)) {
            imgImage.setVisibility(GONE);
        } else {
            imgImage.setVisibility(VISIBLE);
            FrescoHelper.displayImage(imgImage, imagePath);
        }
    }

    private void showSource(final String nickName) {
        txtSource.setVisibility(View.VISIBLE);
        txtSource.setText(nickName);
    }

    private void showTitle(final String title) {
        txtTitle.setVisibility(VISIBLE);
        txtTitle.setText(title);
    }

    public String getPostId() {
        return postId;
    }

    public void setData(final JsonNode node, Type type) {
        reset();
        String text = "";
        // "_id", "type" and "author" are read with get and are therefore required. "title" and
        // "nickname" are read with path, so a missing one becomes "".
        postId = node.get("_id").asText();
        int postType = node.get("type").asInt();
        final String title = node.path("title").asText();
        final String nickName = node.get("author").path("nickname").asText();

        final JsonNode recommendCnt = node.get("likeCount");

        final JsonNode commentCount = node.get("commentCount");

        // Without "mainContent" the image stays null and the text stays "", so the description
        // remains hidden.
        JsonNode image = null;
        if (node.get("mainContent") != null) {
            image = node.get("mainContent").path("image");
            text = node.get("mainContent").path("text").asText();
        }

        final JsonNode commerce = node.get("commerce");

        showCategory(postType);
        showTitle(title);
        showSource(nickName);
        showImage(image);
        showDescription(text);

        // A count field that is missing hides its label. A present one is shown as a number, so a
        // likeCount of 12 shows "12".
        txtRecommendCnt.setVisibility(View.GONE);
        if (recommendCnt != null) {
            txtRecommendCnt.setText(recommendCnt.asInt() + "");
            txtRecommendCnt.setVisibility(View.VISIBLE);
        }
        txtCommentCnt.setVisibility(View.GONE);
        if (commentCount != null) {
            txtCommentCnt.setText(commentCount.asInt() + "");
            txtCommentCnt.setVisibility(View.VISIBLE);
        }
        txtCoupon.setVisibility(View.GONE);
        // The coupon label appears whenever "commerce" exists. Its text falls back to "" if
        // "labelText" is missing.
        if (commerce != null) {
            txtCoupon.setText(commerce.path("labelText").asText());
            txtCoupon.setVisibility(View.VISIBLE);
        }

        // The pixel value from the 100dp conversion is written into the frame's existing layout
        // params; the frame is skipped when it has none.
        if (type == Type.SUMMARY) {
            View layoutFrame = findViewById(R.id.layout_frame);
            ViewGroup.LayoutParams layoutParams = layoutFrame.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = Utils.getPixelFormDp(getContext(), 100.0f);
            }
        }

        // The click handler reads mOnItemClickListener only when a click happens, so a listener
        // set after setData still takes effect.
        findViewById(R.id.layout_frame).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEvent(PostListItemView.this);
                }
            }
        });
    }

    /**
     * click 이벤트
     */
    public DefaultEventListener<PostListItemView> mOnItemClickListener;

    public void setOnItemClickListener(DefaultEventListener<PostListItemView> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
