/*
 * Renders one comment from a Jackson JsonNode: the author thumbnail, nickname, HTML text, creation
 * time and either a delete or a reply button. setData binds the fields and stores the node or user
 * id in view tags. The click handlers read those tags at click time and forward the values to
 * OnCommentClickListener, which must be set before any click. The divider stays hidden until
 * showDivider is called.
 */
package com.ixrilin.wishbeen.common.common.comment;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CommentItemView extends FrameLayout {

    private OnCommentClickListener mListener;

    private SimpleDraweeView imgUserThumbnail;
    private TextView txtUsername;
    private TextView txtText;
    private TextView txtCreatedAt;
    private View btnDelete;
    private View btnReply;
    private View divider;
    private View layoutCommentReply;

    public CommentItemView(Context context) {
        super(context);

        init();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Both constructors share this setup.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_list, this);

        imgUserThumbnail = findViewById(R.id.img_user_thumbnail);
        layoutCommentReply = findViewById(R.id.layout_comment_reply);
        txtUsername = findViewById(R.id.txt_user_name);
        txtText = findViewById(R.id.txt_text);
        btnDelete = findViewById(R.id.btn_delete);
        btnReply = findViewById(R.id.btn_reply);
        txtCreatedAt = findViewById(R.id.txt_createdAt);
        divider = findViewById(R.id.divider);
        divider.setVisibility(GONE);
    }

    /**
     * "author", "content.text" and "createdAt" are read with get(), so they must exist. "user_id"
     * and "nickname" use path(), so a missing key yields "" rather than failing.
     */
    public void setData(JsonNode data) {
        JsonNode authorNode = data.get("author");
        JsonNode contentNode = data.get("content");
        data.get("_id").asText();
        JsonNode profileImgNode = authorNode.get("profileImg");
        String userId= authorNode.path("user_id").asText();
        String nickname = authorNode.path("nickname").asText();
        JsonNode cctNode = data.get("cct");
        String text = contentNode.get("text").asText();

        // Any "cct" key shows the reply layout. An explicit JSON null also counts, because Jackson
        // returns a NullNode, which is not Java null.
        if (cctNode != null) {
            layoutCommentReply.setVisibility(VISIBLE);
        }
        else {
            layoutCommentReply.setVisibility(GONE);
        }

        // Without a profileImg, the default "user" image from Initializer is used for the
        // thumbnail path.
        String thumbNailPath = WishBeenImagePath.makeThumbnailImagePath(
                profileImgNode == null
                        ? Initializer.getInstance().defaultImages.get().get("user")
                        : profileImgNode,
                WishBeenImagePath.SIZE_LIST_COMMENT_USER);

        imgUserThumbnail.setVisibility(VISIBLE);
        FrescoHelper.displayImage(imgUserThumbnail, thumbNailPath);

        txtUsername.setText(nickname);

        txtText.setText(Html.fromHtml(text));
        // Html.fromHtml turns the markup into styled text, and the movement method lets links in
        // it react to taps.
        txtText.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        String createdDate = data.get("createdAt").asText();
        txtCreatedAt.setText(createdDate);

        // The comment belongs to the current user: the delete button is shown and the reply button
        // is hidden.
        if (userId.equals(User.getInstance().getId())) {
            btnReply.setVisibility(GONE);
            // The whole node is kept in the tag, so the handler reads the data from the latest
            // setData when the view is rebound.
            btnDelete.setTag(data);
            btnDelete.setVisibility(VISIBLE);
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JsonNode data = (JsonNode) view.getTag();
                    String id = data.path("_id").asText();
                    // "hasSubComment" is read with get(), so the node must contain it.
                    boolean hasSubComment = data.get("hasSubComment").asBoolean();
                    mListener.onBtnDeleteClick(id, hasSubComment);
                }
            });
        } else {
            btnReply.setVisibility(VISIBLE);
            btnDelete.setVisibility(GONE);
        }

        imgUserThumbnail.setTag(userId);
        imgUserThumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = (String) view.getTag();
                mListener.onUserThumbnailClick(userId);
            }
        });

        // The tag and listener are set in both branches, even when the reply button is hidden.
        btnReply.setTag(data);
        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonNode data = (JsonNode) view.getTag();
                JsonNode author = data.get("author");
                String commentId = data.get("_id").asText();
                // "rct" is required here, and it is handed on as the reply target through
                // onCommentClick.
                String rct = data.get("rct").asText();
                String authorId = author.get("user_id").asText();
                String authorName = author.path("nickname").asText();
                mListener.onCommentClick(commentId, rct, authorId, authorName);
            }
        });
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the three taps. The id, rct, author id and name from onCommentClick match the
     * parameters of CommentInputView.setParent, apart from the id.
     */
    public interface OnCommentClickListener {
        void onBtnDeleteClick(String id, boolean hasSubDocument);

        void onUserThumbnailClick(String userId);

        void onCommentClick(String _id, String rc, String authorId, String authorName);
    }

    /**
     * The argument is converted from dp to pixels, so showDivider(16) insets the divider by 16dp
     * on the left and the right.
     */
    public void showDivider(int pixel) {
        divider.setVisibility(VISIBLE);

        MarginLayoutParams params = (MarginLayoutParams) divider.getLayoutParams();
        params.leftMargin = params.rightMargin = Utils.getPixelFormDp(getContext(), pixel);
        divider.setLayoutParams(params);
    }
}
