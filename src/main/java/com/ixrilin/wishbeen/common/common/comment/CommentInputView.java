/*
 * A comment entry bar: it sends the typed text when Enter or D-pad center is released or the send
 * label is tapped, and can switch into reply mode for a parent comment. setParent shows the parent
 * row and stores the reply target as a map in the tag of mTxtParent. registerComment uses that
 * row's visibility to decide whether to add the reply fields to the request. init must run before
 * a send, because the discussion type, id and success listener all come from it.
 */
package com.ixrilin.wishbeen.common.common.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommentInputView extends FrameLayout {

    private EditText mEditCommentInput;
    private TextView mTxtParent;
    /**
     * The visibility of this row is the reply-mode flag: setParent shows it, and a successful send
     * or a delete on an empty field hides it.
     */
    private View mLayoutParent;

    private String mType;
    private String mId;
    private DefaultEventListener<Void> mOnCommentRegistered;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as the root attaches the layout, so the findViewById calls
        // below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_comment_input, this);

        mEditCommentInput = findViewById(R.id.edit_comment_input);
        mEditCommentInput.setOnKeyListener(new OnKeyListener() {
            // Set when delete goes down, so it holds the text before that press is applied. Reply
            // mode is left only when delete is pressed on a field that was already empty. For
            // example, "a", then DEL, leaves ""; a second DEL hides the reply target.
            String prevText = "";
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Reading on ACTION_DOWN gets the text before the EditText applies the deletion.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    prevText = mEditCommentInput.getText().toString();
                }

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        registerComment();
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DEL) {

                        String text = mEditCommentInput.getText().toString();

                        if (prevText.equals("") && text.equals("")) {
                            mLayoutParent.setVisibility(View.GONE);
                        }

                        prevText = text;
                    }
                }

                // Returning false lets the EditText handle the key as well, so delete still
                // removes characters.
                return false;
            }
        });

        mTxtParent = findViewById(R.id.txt_parent);
        mLayoutParent = findViewById(R.id.layout_parent);
        mLayoutParent.setVisibility(View.GONE);

        findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                registerComment();
            }
        });
    }

    private void registerComment() {
        // Assumes the view sits in a BaseActivity, whose dialogs and loading view are used here.
        final BaseActivity activity = (BaseActivity) getContext();

        String text = mEditCommentInput.getText().toString();

        // Text of only whitespace (for example "  ") shows a dialog and sends nothing.
        if (text.trim().equals("")) {
            activity.dialogs.showSimpleDialog(R.string.message_040);
            return;
        }

        Utils.hideSoftKey(activity);

        Map<UUID, String> params = new HashMap<>();
        params.put(CommentRequester.Register.PARAM_TEXT, text);
        params.put(CommentRequester.Register.PARAM_DISCUSSION_TYPE, mType);
        params.put(CommentRequester.Register.PARAM_DISCUSSION_ID, mId);

        // Reply mode: the tag holds the map with keys "rct" and "authorId" that setParent stored.
        if (mLayoutParent.getVisibility() == View.VISIBLE) {
            Map<String, String> tag = (Map<String, String>) mTxtParent.getTag();

            String rct = tag.get("rct");
            String authorId = tag.get("authorId");

            params.put(CommentRequester.Register.PARAM_SUB_COMMENT_YN, "true");
            params.put(CommentRequester.Register.PARAM_RCT, rct);
            params.put(CommentRequester.Register.PARAM_AUTHOR_ID, authorId);
        }

        // The loading view is hidden only in onSuccess.
        activity.showLoadingView();
        CommentRequester.Register request = new CommentRequester.Register(activity, params);

        request.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {

                // Clears the field and leaves reply mode, so the next comment is sent as a
                // top-level comment.
                mEditCommentInput.setText("");
                mLayoutParent.setVisibility(View.GONE);

                activity.hideLoadingView();

                mOnCommentRegistered.onEvent(null);
            }
        });
    }

    /**
     * 외부에서 초기화를 해줌
     */
    public void init(String type, String id, DefaultEventListener<Void> onRegisteredListener) {
        this.mType = type;
        this.mId = id;
        this.mOnCommentRegistered = onRegisteredListener;
    }

    /**
     * Enters reply mode: it shows "authorName:" and keeps rct and authorId for the next
     * registerComment.
     */
    public void setParent(String rct, String authorId, String authorName) {

        BaseActivity activity = (BaseActivity) getContext();

        mTxtParent.setText(authorName + ":");
        mLayoutParent.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("rct", rct);
        map.put("authorId", authorId);

        mTxtParent.setTag(map);

        // Focuses the field and opens the soft keyboard so the reply can be typed at once.
        mEditCommentInput.requestFocus();
        Utils.showSoftKey(activity);
    }
}
