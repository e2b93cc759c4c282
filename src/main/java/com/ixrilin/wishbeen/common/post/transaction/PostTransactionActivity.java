/*
 * Builds the post editor screen in code and keeps the post being edited in two places:
 * mNodeOrgPost for type, spot, tags and costs, and the editor views for title and blocks. The
 * check button runs checkValidation, then uploadImages, then onImagesUploaded through the
 * ImageUploader callback, and finally the subclass's saveAfterSavingImages, which sends the post.
 * The image, spot, tag and budget pickers return through onActivityResult, which writes their
 * results into mNodeOrgPost so makeNodePost includes them. Image blocks hold either a textual file
 * path or an uploaded image node, and the upload step swaps paths for uploaded nodes in order.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.post.transaction.budget.BudgetInputActivity;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostImageView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostTextView;
import com.ixrilin.wishbeen.common.post.transaction.tag.TagInputActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The post editor: its kind, title, text and image blocks, spot, tags and budget. Saving checks the
 * post, uploads its new images and hands the post to the subclass to send.
 */
public abstract class PostTransactionActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the four pickers apart; they must stay
     * distinct.
     */
    private static final int REQUEST_IMAGES = 201;
    private static final int REQUEST_SPOT = 202;
    private static final int REQUEST_TAGS = 203;
    private static final int REQUEST_BUDGET = 204;
    /**
     * The cap is enforced only when picked images are added in onActivityResult; initData adds a
     * loaded post's images without checking it.
     */
    private static final int MAX_IMAGES = 10;

    protected ImageUploader mImageUploader;
    protected ContentEditor mLayoutContentEditor;
    /**
     * Base of every post that is sent: makeNodePost deep-copies it and then overlays the editor's
     * values. It starts as an empty object.
     */
    protected ObjectNode mNodeOrgPost = JsonUtils.createObjectNode();
    protected JsonNode mNodeSpot;
    protected TextView mTxtActionBarTitle;
    protected TextView mTxtActionBarDuration;

    private int mPostType = 0;
    /**
     * -1 hides no kind, because setPostType already skips negative values.
     */
    private int mPostNotType = -1;
    /**
     * While false, tapping the spot row does nothing.
     */
    private boolean mIsSpotEditable = true;
    private EditText mEditTitle;
    private LinearLayout mLayoutPostTypes;
    private TextView mTxtSpot;
    private TextView mTxtTags;
    private TextView mTxtBudget;

    /**
     * The blocks of a post in order: text blocks typed in, image blocks holding either an uploaded
     * image or the path of a picture still to upload.
     */
    public static class ContentEditor extends LinearLayout {
        public ContentEditor(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /**
         * Each new text block is editable and shows the writing hint; the view is returned so the
         * caller can work with it further.
         */
        public PostTextView addText(String text) {
            PostTextView view = new PostTextView(getContext());
            view.setEditable(true);
            view.setHint(R.string.post_write_hint);
            int padding = Utils.getPixelFormDp(getContext(), 10);
            view.setPadding(padding, padding, padding, padding);
            view.setText(text, TextView.BufferType.EDITABLE);
            addView(view);
            return view;
        }

        /**
         * data is the uploaded image node, or the file path of a picture to upload.
         */
        public void addImage(final JsonNode data) {
            final PostImageView view = new PostImageView(getContext());
            // The tag is the block's content: toJson and uploadImages read it back from here.
            view.setTag(data);
            // Textual data is a local file path and is shown through a file URI; otherwise it is
            // an uploaded image node shown through its post-edit thumbnail path.
            String uri = data.isTextual() ? Utils.getFileUri(data.asText())
                    : WishBeenImagePath.makeThumbnailImagePath(data, WishBeenImagePath.SIZE_POST_EDIT_IMAGE);
            view.getImageView().getLayoutParams().height = Utils.getPixelFormDp(getContext(), 200);
            FrescoHelper.displayImage(view.getImageView(), uri);
            TextView delete = new TextView(getContext());
            delete.setText(R.string.post_menu_delete);
            delete.setTextColor(getResources().getColor(R.color.font_warn));
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the block drops it from toJson, so a deleted picture is neither
                    // uploaded nor sent.
                    removeView(view);
                }
            });
            view.addView(delete);
            addView(view);
        }

        /**
         * Counts image blocks only, for the gallery's already-selected count and the MAX_IMAGES
         * check.
         */
        public int getImageCount() {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof PostImageView) count++;
            }
            return count;
        }

        /**
         * The blocks as the post's content: {type:"html", data:text} and {type:"image", data}.
         * Empty text blocks are left out.
         */
        public ArrayNode toJson() {
            ArrayNode content = JsonUtils.createArrayNode();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ObjectNode item = JsonUtils.createObjectNode();
                if (child instanceof PostImageView) {
                    item.put("type", "image");
                    item.set("data", (JsonNode) child.getTag());
                } else if (child instanceof PostTextView) {
                    String text = ((PostTextView) child).getText().toString();
                    // Whitespace-only blocks are skipped, so the empty block added after each
                    // image pick is not sent. For example, blocks ["", image, "  "] produce a
                    // single image item.
                    if (text.trim().isEmpty()) continue;
                    item.put("type", "html");
                    item.put("data", text);
                } else {
                    // Views of any other kind are left out of the content.
                    continue;
                }
                content.add(item);
            }
            return content;
        }
    }

    /**
     * Sent to the image gallery and spot map as their "screen_type" extra.
     */
    public abstract Class getClazz();

    /**
     * Receives the full post with every image block already holding an uploaded image node.
     */
    public abstract void saveAfterSavingImages(ObjectNode nodePost);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getPixelFormDp(this, 12);
        // The top padding equals the action bar height so the first field starts below the bar.
        layout.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height), padding, padding);
        scrollView.addView(layout);
        setContentView(scrollView);

        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        mTxtActionBarTitle = actionBar.showTitle(R.string.title_post);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.enableKey()) return;
                // Uploading begins only after validation calls back; an empty post stops at the
                // dialog.
                checkValidation(new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        uploadImages();
                    }
                });
            }
        });
        // Hidden by default; subclasses hold it through the protected field.
        mTxtActionBarDuration = new TextView(this);
        mTxtActionBarDuration.setVisibility(View.GONE);
        layout.addView(mTxtActionBarDuration);

        mLayoutPostTypes = new LinearLayout(this);
        layout.addView(mLayoutPostTypes);
        mEditTitle = new EditText(this);
        mEditTitle.setHint(R.string.title_post);
        mEditTitle.setSingleLine();
        layout.addView(mEditTitle);
        mLayoutContentEditor = new ContentEditor(this);
        layout.addView(mLayoutContentEditor);
        // The editor starts with one empty text block so there is somewhere to type before any
        // post is loaded.
        mLayoutContentEditor.addText("");

        addRow(layout, getString(R.string.title_upload_photo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTransactionActivity.this, ImageGalleryActivity.class);
                intent.putExtra("screen_type", getClazz());
                intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                // Tells the gallery how many images are already in the post.
                intent.putExtra("alreadySelectedCnt", mLayoutContentEditor.getImageCount());
                startActivityForResult(intent, REQUEST_IMAGES);
            }
        });
        mTxtSpot = addRow(layout, getString(R.string.title_add_spot), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSpotEditable) return;
                Intent intent = new Intent(PostTransactionActivity.this, SpotMapActivity.class);
                intent.putExtra("screen_type", getClazz());
                intent.putExtra("param", new SpotParam());
                startActivityForResult(intent, REQUEST_SPOT);
            }
        });
        mTxtTags = addRow(layout, getString(R.string.title_tag), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTransactionActivity.this, TagInputActivity.class);
                intent.putExtra("postType", mPostType);
                // Existing tags are passed as a JSON string so the tag screen starts from them;
                // onActivityResult reads the reply under the same key.
                if (mNodeOrgPost.has("tags")) intent.putExtra("jsonTags", mNodeOrgPost.get("tags").toString());
                startActivityForResult(intent, REQUEST_TAGS);
            }
        });
        mTxtBudget = addRow(layout, getString(R.string.title_budget), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTransactionActivity.this, BudgetInputActivity.class);
                if (mNodeOrgPost.has("costs")) intent.putExtra("jsonBudgets", mNodeOrgPost.get("costs").toString());
                startActivityForResult(intent, REQUEST_BUDGET);
            }
        });

        mImageUploader = new ImageUploader(this, R.string.message_105);
        // Upload results come back asynchronously here, not from upload() itself.
        mImageUploader.setOnUploadCompleted(new DefaultEventListener<ArrayNode>() {
            @Override
            public void onEvent(ArrayNode uploadedImages) {
                onImagesUploaded(uploadedImages);
            }
        });
        // Draws the kind chips with the default kind 0 selected.
        setPostType(mPostType);
    }

    private TextView addRow(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(getResources().getColor(R.color.default_enable));
        int padding = Utils.getPixelFormDp(this, 12);
        row.setPadding(0, padding, 0, padding);
        row.setOnClickListener(listener);
        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    // ------------------------------------------------------------ the parts of the post

    /**
     * The kinds of post to choose from; notType, when it names a kind, is left out.
     */
    public void initPostType(int notType) {
        mPostNotType = notType;
        // Redraws the chips so the hidden kind disappears at once.
        setPostType(mPostType);
    }

    public void setPostType(int postType) {
        mPostType = postType;
        // The kind is also stored in mNodeOrgPost, and makeNodePost writes it again from
        // mPostType.
        mNodeOrgPost.put("type", postType);
        // Every call rebuilds all chips; the selected look comes from setSelected on the chip
        // whose value matches postType.
        mLayoutPostTypes.removeAllViews();
        int padding = Utils.getPixelFormDp(this, 6);
        for (PostTypeHelper.PostType type : PostTypeHelper.getInstance().getSortArr()) {
            // Skips null entries, negative values and the hidden kind mNotType.
            if (type == null || type.getValue() < 0 || type.getValue() == mPostNotType) continue;
            // A final copy, so each chip's listener selects its own kind.
            final int value = type.getValue();
            TextView chip = new TextView(this);
            chip.setText(type.getStringId());
            chip.setPadding(padding, padding, padding, padding);
            chip.setBackgroundResource(R.drawable.state_toggle);
            chip.setSelected(value == postType);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPostType(value);
                }
            });
            mLayoutPostTypes.addView(chip);
        }
    }

    /**
     * Shows the post's spot; a spot that is not editable stays as it was given.
     */
    public void setLayoutSpotPost(boolean isEditable) {
        mIsSpotEditable = isEditable;
        // Shows the spot's name, or the "add spot" label when no spot is set.
        mTxtSpot.setText(mNodeSpot == null ? getString(R.string.title_add_spot) : mNodeSpot.path("name").asText());
    }

    public void setLayoutTagPost(ArrayNode tags) {
        if (tags == null || tags.size() == 0) {
            mTxtTags.setText(R.string.title_tag);
            return;
        }
        StringBuilder text = new StringBuilder();
        // For example, tags ["beach","food"] become "#beach #food ", and trim removes the trailing
        // space.
        for (JsonNode tag : tags) text.append('#').append(tag.asText()).append(' ');
        mTxtTags.setText(text.toString().trim());
    }

    private void setLayoutBudget(ArrayNode costs) {
        if (costs == null || costs.size() == 0) {
            mTxtBudget.setText(R.string.title_budget);
            return;
        }
        StringBuilder text = new StringBuilder(getString(R.string.title_budget));
        for (JsonNode cost : costs) {
            // Each cost adds a line of its detail, two spaces and its money with comma grouping,
            // under the budget title.
            text.append("\n").append(cost.path("detail").asText()).append("  ").append(Utils.numberCommaFormat(cost.path("money").asDouble()));
        }
        mTxtBudget.setText(text);
    }

    /**
     * Fills the editor with a post of the server.
     */
    public void initData(ObjectNode post) {
        mEditTitle.setText(post.path("title").asText(""));
        // A post without a type is loaded as kind 0.
        setPostType(post.path("type").asInt(0));
        // Clears the empty starting block before the post's own blocks are added.
        mLayoutContentEditor.removeAllViews();
        for (JsonNode item : post.path("content")) {
            String type = item.path("type").asText();
            if (type.equals("image")) {
                mLayoutContentEditor.addImage(item.get("data"));
            } else if (type.equals("html")) {
                // Html blocks are turned into plain text for editing and trimmed; content items of
                // any other type are dropped.
                mLayoutContentEditor.addText(Html.fromHtml(item.path("data").asText()).toString().trim());
            }
        }
        // Keeps at least one text block when the post had no usable content.
        if (mLayoutContentEditor.getChildCount() == 0) mLayoutContentEditor.addText("");
        // A post without wroteAtSpot keeps whatever spot was already set.
        if (post.has("wroteAtSpot")) mNodeSpot = post.get("wroteAtSpot");
        setLayoutSpotPost(mIsSpotEditable);
        // tags and costs must be arrays or absent; a null passes the cast and shows the default
        // label, while any other node type throws ClassCastException.
        setLayoutTagPost((ArrayNode) post.get("tags"));
        setLayoutBudget((ArrayNode) post.get("costs"));
    }

    /**
     * The post as it is sent: what the original post holds, with the editor's title and blocks.
     */
    public ObjectNode makeNodePost() {
        // A deep copy, so replacing image data in onImagesUploaded does not change mNodeOrgPost.
        ObjectNode post = mNodeOrgPost.deepCopy();
        post.put("type", mPostType);
        post.put("title", mEditTitle.getText().toString().trim());
        // Title and content always come from the editor and override whatever mNodeOrgPost holds
        // under those keys.
        post.set("content", mLayoutContentEditor.toJson());
        // Needed because a spot loaded by initData is stored only in mNodeSpot, not in
        // mNodeOrgPost.
        if (mNodeSpot != null) post.set("wroteAtSpot", mNodeSpot);
        return post;
    }

    /**
     * A post needs some text or an image.
     */
    public void checkValidation(DefaultEventListener<Void> listener) {
        // Uses the same rules as sending, so a post with only blank text counts as empty.
        if (mLayoutContentEditor.toJson().size() == 0) {
            dialogs.showSimpleDialog(R.string.message_007);
            return;
        }
        listener.onEvent(null);
    }

    /**
     * Uploads the pictures that are still files, then saves.
     */
    public void uploadImages() {
        ArrayList<ImageUploader.ImageUploadRequester> requesters = new ArrayList<>();
        for (JsonNode item : mLayoutContentEditor.toJson()) {
            // Textual data means the picture is still a local file; uploaded image nodes are not
            // sent again.
            if (item.path("type").asText().equals("image") && item.get("data").isTextual()) {
                HashMap<UUID, Object> params = new HashMap<>();
                params.put(PostRequester.PostImages.PARAM_FILE, new File(item.get("data").asText()));
                requesters.add(new PostRequester.PostImages(this, params));
            }
        }
        if (requesters.isEmpty()) {
            // With no new pictures, the post is saved at once without the uploader.
            saveAfterSavingImages(makeNodePost());
            return;
        }
        mImageUploader.setRequesters(requesters);
        mImageUploader.upload();
    }

    /**
     * Puts the uploaded images in place of their files, in the order they were uploaded.
     */
    private void onImagesUploaded(ArrayNode uploadedImages) {
        mImageUploader.setCompleted();
        ObjectNode post = makeNodePost();
        int next = 0;
        // Relies on the uploaded images coming back in the order the requesters were built, which
        // is toJson order. For example, content [path A, uploaded X, path B] with results [a, b]
        // becomes [a, X, b]. If fewer results arrive, the later paths stay as text.
        for (JsonNode item : post.get("content")) {
            if (item.path("type").asText().equals("image") && item.get("data").isTextual() && next < uploadedImages.size()) {
                ((ObjectNode) item).set("data", uploadedImages.get(next++));
            }
        }
        saveAfterSavingImages(post);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one with no data changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case REQUEST_IMAGES:
                ArrayList<String> paths = data.getStringArrayListExtra("listImagePath");
                if (paths == null) break;
                for (String path : paths) {
                    // Stops adding once the post holds MAX_IMAGES images; any further picked paths
                    // are dropped.
                    if (mLayoutContentEditor.getImageCount() >= MAX_IMAGES) break;
                    // The array node is used only to make a text node holding the path, which
                    // marks the block as not yet uploaded.
                    mLayoutContentEditor.addImage(JsonUtils.createArrayNode().textNode(path));
                }
                // Adds an empty text block after the new images so writing can continue below
                // them.
                mLayoutContentEditor.addText("");
                break;
            case REQUEST_SPOT:
                mNodeSpot = JsonUtils.stringToJsonNode(data.getStringExtra("jsonSpot"));
                // The spot goes into both mNodeSpot, for display, and mNodeOrgPost, for sending.
                mNodeOrgPost.set("wroteAtSpot", mNodeSpot);
                setLayoutSpotPost(true);
                break;
            case REQUEST_TAGS:
                // The returned JSON must be an array; any other node type makes this cast throw.
                ArrayNode tags = (ArrayNode) JsonUtils.stringToJsonNode(data.getStringExtra("jsonTags"));
                mNodeOrgPost.set("tags", tags);
                setLayoutTagPost(tags);
                break;
            case REQUEST_BUDGET:
                ArrayNode costs = (ArrayNode) JsonUtils.stringToJsonNode(data.getStringExtra("jsonBudgets"));
                mNodeOrgPost.set("costs", costs);
                setLayoutBudget(costs);
                break;
        }
    }
}
