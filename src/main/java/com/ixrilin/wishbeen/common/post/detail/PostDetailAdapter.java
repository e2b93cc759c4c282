/*
 * Builds a post detail list whose header row shows one post, whose body rows show its comments and
 * whose footer shows a loading image, plus a banner ad when allowed. Binding the header stores the
 * post's PostInfo, and isMinePost and canShowAdMob read it, so the footer gets an ad only if it is
 * created after the header was bound. addBodyItems rewrites each comment node in place before the
 * base adapter stores it: the text is escaped and turned into HTML, the date is reformatted and a
 * hasSubComment flag is added. The loading-image state is remembered so a footer created later
 * still starts hidden.
 */
package com.ixrilin.wishbeen.common.post.detail;

import androidx.core.content.ContextCompat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostDetailAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

    private BaseActivity mActivity;
    private CommentItemView.OnCommentClickListener mOnCommentClickListener;

    /**
     * Null until the header is bound, and while null isMinePost and canShowAdMob return false.
     */
    private PostInfo mPostInfo;
    private View loadingView;
    /**
     * Remembered separately from loadingView because hideLoadingImage can run before the footer
     * view exists.
     */
    private boolean isShowLoadingView = true;
    private AdMobBannerView adMobBannerView;

    public PostDetailAdapter(BaseActivity activity) {
        mActivity = activity;
        setPaddingBottom(30);
    }

    private boolean canShowAdMob() {
        if (mPostInfo == null) {
            return false;
        }

        // Lowercasing makes the check case-insensitive, so an APP_TYPE of "GLOBAL" also matches
        // "global".
        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();

        return !isMinePost() &&
                !mPostInfo.isNoAd() &&
                appType.equals("global");
    }

    public void hideLoadingImage() {
        isShowLoadingView = false;

        // Before the footer is created there is no view to hide, and only the flag changes.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isMinePost() {
        if (mPostInfo == null) {
            return false;
        }

        String authorId = mPostInfo.getAuthorId();

        return User.getInstance().getId().equals(authorId);
    }

    /**
     * Finds the comment with the given id, returns false if that comment has a "cct" field, and
     * otherwise returns whether the next entry has one. For example, with [A without cct, B with
     * cct], A gives true and B gives false.
     */
    private boolean hasSubComment(ArrayNode comments, String commentId) {

        JsonNode comment = null;
        int i=0;
        for(; i<comments.size() ; i++) {
            comment = comments.get(i);
            String currentId = comment.get("_id").asText();
            comment.get("rct").asText();

            if ( commentId.equals(currentId)) {
                break;
            }
        }

        //sub comment
        if ( comment.get("cct") != null) {
            return false;
        }

        // Jackson's ArrayNode.get returns null past the end, so the last comment reaches the null
        // check and gets false.
        JsonNode nextComment = comments.get(i + 1);
        if ( nextComment == null) {
            return false;
        }

        JsonNode cct = nextComment.get("cct");
        if ( cct != null) {
            return true;
        }

        return false;
    }

    @Override
    public void addBodyItems(ArrayNode items) {
        /* prepend the reply target and replace line breaks with br */
        for(int i=0 ; i<items.size() ; i++) {
            // Each item and its "content" must be JSON objects, because they are cast and then
            // changed in place.
            ObjectNode comment = (ObjectNode) items.get(i);

            ObjectNode content = (ObjectNode) comment.get("content");
            // The text is escaped before any tags are added, so markup typed by users shows as
            // plain text while the inserted tags stay HTML.
            String text = TextUtils.htmlEncode(content.get("text").asText());

            final JsonNode to = comment.get("to");
            if (to != null) {
                String authorNickname = TextUtils.htmlEncode(to.path("nickname").asText());
                // The color resource is turned into a hex string for the font tag, so the reply
                // target's nickname shows bold in that color.
                String authorName = "<b><font color='#" + Utils.decToHexForWebStyle(ContextCompat.getColor(mActivity, R.color.default_enable)) + "'>" + authorNickname + "</font></b> : ";
                text = authorName + text;
            }

            // This runs after escaping, so the inserted <br> tags stay intact.
            text = text.replace("\n", "<br>");
            content.put("text", text);

            // The raw createdAt value is overwritten with the "yyyy.MM.dd" form.
            comment.put("createdAt", Utils.getDataFormat(comment.get("createdAt").asText(), "yyyy.MM.dd"));

            // Only this batch is searched, so a following sub comment that arrives in a later
            // batch is not counted.
            boolean hasSubComment = hasSubComment(items, comment.get("_id").asText());
            comment.put("hasSubComment", hasSubComment);
        }

        super.addBodyItems(items);
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        PostItemView itemView = new PostItemView(parent.getContext(), params);
        itemView.init(mActivity, 1);
        // The post already appears on its detail screen, so tapping the header does not open the
        // detail again.
        itemView.setCanGoToDetail(false);

        return new RecycleHFAdapter.ViewItemHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode object, int type, int position) {
        PostItemView itemView = (PostItemView) holder.itemView;

        PostInfo item = new PostInfo(object);
        itemView.setPostInfo(item, false);

        // Saved here for isMinePost and canShowAdMob, which the footer uses.
        mPostInfo = item;
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.loading_list, parent, false);

        // The ad decision is made once, when the footer is created; binding the header later does
        // not add a banner.
        if (canShowAdMob()) {
            adMobBannerView =  new AdMobBannerView(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            ((ViewGroup)itemView).addView(adMobBannerView);
        }

        loadingView = itemView.findViewById(R.id.loading_image);

        if (!isShowLoadingView) {
            hideLoadingImage();
        }

        return new RecycleHFAdapter.ViewItemHolder(itemView);
    }

    @Override
    public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode object, int position, int type) {
        // The banner is set up again each time the footer is bound, not only once at creation.
        if (canShowAdMob() && adMobBannerView != null) {
            adMobBannerView.init();
        }
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        CommentItemView itemView = new CommentItemView(mActivity);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new RecycleHFAdapter.ViewItemHolder(itemView);
    }

    @Override
    public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder viewItemHolder, JsonNode item, int position, int type) {
        CommentItemView commentItemView = ((CommentItemView)viewItemHolder.itemView);

        commentItemView.setOnCommentClickListener(mOnCommentClickListener);
        commentItemView.setData(item);

        // no divider after the last comment
        if (position == getBodyItems().size() - 1) {
            commentItemView.showDivider(0);
        } else {
            commentItemView.showDivider(10);
        }
    }

    public void setListener(CommentItemView.OnCommentClickListener l) {
        // The listener is applied on every bind, so rows bound after this call use the new one.
        mOnCommentClickListener = l;
    }
}
