/*
 * Screen for editing a post's tags. It is opened with postType and jsonTags extras and returns the
 * final list as a jsonTags JSON string with RESULT_OK. Typed tags go into a TagsLayout, the
 * predefined tags for the post type appear in a grid and are added on tap, and a
 * PopularTagsPopupWindow offers server suggestions while the user types. The popup, the text
 * change hook and the loading of incoming tags all wait for the first layout pass, because they
 * need measured widths.
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.GridDefaultItemView;

public class TagInputActivity extends BaseActivity {
    private TagsLayout mTagsLayout;
    private PopularTagsPopupWindow mPopupWindow;

    /**
     * Text left in the input is committed as a tag first. addTag attaches the tag view at once and
     * only defers row wrapping, so toJson below already counts that tag. An empty or duplicate
     * leftover adds nothing.
     */
    private void sendData() {
        String text = mTagsLayout.getEditInputTag().getText().toString();
        mTagsLayout.getEditInputTag().setText("");
        mTagsLayout.addTag(text);

        ArrayNode postTags = mTagsLayout.toJson();
        // With no tags at all, a message dialog is shown and the screen stays open.
        if (postTags.size() < 1) {
            dialogs.showSimpleDialog(R.string.message_102);
            return;
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("jsonTags", postTags.toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_tag);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }

    private void setPopularTags(int postType) {
        GridLayout layout = (GridLayout) findViewById(R.id.layout_popular_tags);
        // Clears any earlier items so the grid holds only this post type's tags.
        layout.removeAllViewsInLayout();

        ArrayNode nodePostTags = Initializer.getInstance().postTags.getPostTagsInType(postType);
        String tag;
        JsonNode nodeTag;
        for (int i = 0; i < nodePostTags.size(); i++) {
            nodeTag = nodePostTags.get(i);
            tag = nodeTag.asText();
            GridDefaultItemView item = new GridDefaultItemView(this);
            item.setText(tag);
            layout.addView(item);
            // On tap, each item reads its text back from its own txt_text view. Duplicates are
            // refused inside addTag, which shows a dialog.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView txtText = (TextView) v.findViewById(R.id.txt_text);
                    String tag = txtText.getText().toString();
                    mTagsLayout.addTag(tag);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_input);
        setActionBar();
        final Intent intent = getIntent();
        // postType is 0 when the extra is missing.
        int postType = intent.getIntExtra("postType", 0);
        String jsonTags = intent.getStringExtra("jsonTags");
        final ArrayNode nodeTags = (ArrayNode) JsonUtils.stringToJsonNode(jsonTags);

        final View layoutOuterTags = findViewById(R.id.layout_outer_tags);
        mTagsLayout = (TagsLayout) findViewById(R.id.layout_tags);
        // Runs after the first layout, when layoutOuterTags has a real width to hand to the popup.
        // The listener is removed at the start of the callback.
        mTagsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(mTagsLayout, this);
                int width = layoutOuterTags.getWidth();
                mPopupWindow = new PopularTagsPopupWindow(TagInputActivity.this, layoutOuterTags);
                mPopupWindow.setWidth(width);
                // A chosen suggestion fills the input instead of adding a tag. The user still ends
                // it with a trailing comma, a space or Enter.
                mPopupWindow.setOnItemClickListener(new DefaultEventListener<String>() {
                    @Override
                    public void onEvent(String tag) {
                        mTagsLayout.setText(tag);
                    }
                });

                // Every input change updates the popup, including the empty string sent after a
                // tag is committed; empty text hides the popup.
                mTagsLayout.setOnTextChangedListener(new DefaultEventListener<String>() {
                    @Override
                    public void onEvent(String text) {
                        mPopupWindow.update(text.toString());
                    }
                });

                // Incoming tags are loaded only after layout, because TagsLayout wraps rows by
                // measured width. This is skipped when parsing gave no node.
                if(nodeTags != null) {
                    mTagsLayout.setJson(nodeTags);
                }
            }
        });

        // A tap anywhere in the outer box moves focus to the input field.
        layoutOuterTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTagsLayout.requestEditFocus();
            }
        });
        setPopularTags(postType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open suggestion popup, and only reaches the default handling when
        // no popup is showing. mPopupWindow is assigned in the layout callback above.
        if(keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow.isShowing()) {
            mPopupWindow.hide();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
