/*
 * Shows one comment as a read-only row, using the shared comment-row layout with its reply
 * section, delete and reply buttons and divider hidden. The caller fills the row with setData and
 * may then call showDivider to draw a separator below it.
 */
package com.ixrilin.wishbeen.common.common.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;

public class SocialCommentItemView extends FrameLayout {
    private TextView txtUsername;
    private TextView txtText;
    private SimpleDraweeView imgUserThumbnail;
    private TextView txtCreatedAt;
    private View divider;

    public SocialCommentItemView(final Context context) {
        super(context);
        init();
    }

    public SocialCommentItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialCommentItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so the view fields are ready before setData or showDivider can
     * be called. The inflated layout must contain each id looked up here.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_list, this);
        imgUserThumbnail = (SimpleDraweeView) findViewById(R.id.img_user_thumbnail);
        // The reply block and the delete and reply buttons are hidden and never shown again, so
        // this row can't be used to act on a comment.
        findViewById(R.id.layout_comment_reply).setVisibility(GONE);
        txtUsername = (TextView) findViewById(R.id.txt_user_name);
        txtText = (TextView) findViewById(R.id.txt_text);
        findViewById(R.id.btn_delete).setVisibility(GONE);
        findViewById(R.id.btn_reply).setVisibility(GONE);
        txtCreatedAt = (TextView) findViewById(R.id.txt_createdAt);
        divider = findViewById(R.id.divider);
        // The divider starts hidden, so a lone row or the last row shows no separator unless the
        // owning list asks for one.
        divider.setVisibility(GONE);
    }

    /**
     * Each field of data goes straight into its widget. The image URL is handed to the Fresco
     * helper, and createdTime is shown as given.
     */
    public void setData(final SocialHelper.SocialComment data) {
        FrescoHelper.displayImage(imgUserThumbnail, data.imgUrl);
        txtUsername.setText(data.userName);
        txtText.setText(data.message);
        txtCreatedAt.setText(data.createdTime);
    }

    public void showDivider() {
        divider.setVisibility(VISIBLE);
    }
}
