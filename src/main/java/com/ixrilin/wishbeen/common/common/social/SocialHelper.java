/*
 * Collects comments and counts for a list of social posts through SocialRequester, filling
 * fixed-size pages from the posts in order. requestData resets all state and starts a count
 * request and a comments request side by side. Comment pages for the current post are followed
 * through the paging next link, and when a post runs out the next post id is used. After each
 * response, checkAndReturnComments decides whether to fetch more or deliver; once a page is full,
 * the overflow is parked in mListRemainingSocialComment and served first by requestMoreComments.
 * Results go to OnLoadFinishedListener as they arrive, or to OnOneTimeLoadFinishedListener once
 * both counts and comments are in.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.SocialRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SocialHelper {

    public class SocialCommentOverview {
        public int likeCount;
        public int commentsCount;
        public int shareCount;
    }

    public class SocialComment {
        public final String createdTime;
        public final String message;
        public final String imgUrl;
        public final String userName;

        public SocialComment(JsonNode node) {
            // Keeps the date part before T, with dashes turned into dots, so a value shaped like
            // YYYY-MM-DDThh:mm:ss becomes YYYY.MM.DD.
            createdTime = node.get("created_time").asText()
                    .replace('-', '.').split("T")[0];
            message = node.get("message").asText();
            userName = node.get("from").get("name").asText();
            // The author name and picture URL come from the nested from object, the URL under
            // picture.data.url.
            imgUrl = node.get("from").get("picture").get("data").get("url").asText();
        }

    }

    /**
     * Receives the counts and the first page together, in one call.
     */
    public interface OnOneTimeLoadFinishedListener {
        public void onLoad(SocialCommentOverview socialCommentOverview, List<SocialComment> comments);
    }

    /**
     * Receives the counts and each page as separate calls, in whatever order the responses arrive.
     */
    public interface OnLoadFinishedListener {
        public void onLoadComments(List<SocialComment> comments);
        public void onLoadOverView(SocialCommentOverview socialComment);
    }

    private BaseActivity mActivity;
    private OnOneTimeLoadFinishedListener mOnOneTimeLoadFinishedListener;
    private OnLoadFinishedListener mOnLoadFinishedListener;
    /**
     * JSON array of post ids; mCurrentSocialIndex points at the post whose comments are being
     * fetched.
     */
    private ArrayNode mNodeSicialIds;
    /**
     * Page size: how many comments each delivery holds, except the last one.
     */
    private int mRequireCommentCnt;
    private SocialCommentOverview mSocialCommentOverview;
    private List<SocialComment> mListSocialComment = new ArrayList<>();
    /**
     * Link to the next comment page of the current post; null means that post has no more pages.
     * requestData sets it to null before the first request.
     */
    private String mNextPage = "";

    private int mCurrentSocialIndex = 0;

    public SocialHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Delivers only when both the overview and a comment response are in, so whichever of the two
     * requests finishes last triggers the callback.
     */
    private void returnOneTimeRequestData() {
        if(mSocialCommentOverview != null && isCommentsLoaded) {
            mOnOneTimeLoadFinishedListener.onLoad(mSocialCommentOverview, mListSocialComment);
        }
    }

    private void requestCount() {
        HashMap<UUID, Object> params = new HashMap<>();
        // Sends all post ids in one request, as the array's JSON text.
        params.put(SocialRequester.FacebookCount.PARAM_POST_IDS, mNodeSicialIds.toString());
        new SocialRequester.FacebookCount(mActivity, params)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        mSocialCommentOverview = new SocialCommentOverview();
                        // path().asInt(0) turns a missing count into 0 rather than failing.
                        mSocialCommentOverview.likeCount = response.nodeData.path("likeCount").asInt(0);
                        mSocialCommentOverview.commentsCount = response.nodeData.path("commentCount").asInt(0);
                        mSocialCommentOverview.shareCount = response.nodeData.path("shareCount").asInt(0);
                        if(mOnLoadFinishedListener != null) {
                            mOnLoadFinishedListener.onLoadOverView(mSocialCommentOverview);
                        } else {
                            returnOneTimeRequestData();
                        }
                    }
                });
    }

    /**
     * Comments fetched beyond the current page, kept in order for the next requestMoreComments.
     */
    private List<SocialComment> mListRemainingSocialComment = new ArrayList<>();
    /**
     * Set by the first successful comment response; returnOneTimeRequestData waits on it.
     */
    private boolean isCommentsLoaded = false;

    private void requestComments() {
        String postId = mNodeSicialIds.get(mCurrentSocialIndex).asText();
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SocialRequester.FacebookComments.PARAM_POST_ID, postId);
        // With a null link, the request asks for the first page of this post.
        if (null != mNextPage) {
            params.put(SocialRequester.FacebookComments.PARAM_NEXT_PAGE, mNextPage);
        }
        new SocialRequester.FacebookComments(mActivity, params)
                .req(new Requester.OnErrorRequestFinishListener() {
                    @Override
                    public void onError(Exception e) {
                        Log.w(BaseWishBeenApplication.packageName, e);
                        // mNextPage is left as it was. A null one moves to the next post, and for a
                        // non-null one the comments collected so far are returned.
                        if (null == mNextPage) {
                            checkAndReturnComments();
                        } else if (mOnLoadFinishedListener != null) {
                            mOnLoadFinishedListener.onLoadComments(mListSocialComment);
                        } else {
                            returnOneTimeRequestData();
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        isCommentsLoaded = true;
                        // A response without paging leaves mNextPage null, so
                        // checkAndReturnComments moves on to the next post.
                        if (response.nodeData.has("paging")) {
                            mNextPage = response.nodeData.get("paging").get("next").asText();
                        } else {
                            mNextPage = null;
                        }
                        Iterator<JsonNode> iterator = ((ArrayNode) response.nodeData.get("data")).iterator();
                        while (iterator.hasNext()) {
                            JsonNode node = iterator.next();
                            mListSocialComment.add(new SocialComment(node));
                        }
                        checkAndReturnComments();
                    }
                });

    }

    /**
     * Either fetches more comments or delivers one page. With a page size of 20: holding 12
     * comments and a next link, it asks for the next page; holding 12 and no link, it moves to the
     * next post, or delivers the 12 if that was the last post; holding 27, it delivers 20.
     */
    private void checkAndReturnComments() {
        if (mListSocialComment.size() < mRequireCommentCnt) {
            if (null == mNextPage) {
                mCurrentSocialIndex++;
                if (mCurrentSocialIndex < mNodeSicialIds.size()) {
                    requestComments();
                } else {
                    if(mOnLoadFinishedListener != null) {
                        mOnLoadFinishedListener.onLoadComments(mListSocialComment);
                    } else {
                        returnOneTimeRequestData();
                    }
                }
            } else {
                requestComments();
            }

        } else {
            // Walking from the end and inserting each comment at the front keeps the overflow in
            // its original order. With 27 comments and a page size of 20, indices 26 down to 20
            // move, leaving 7 in the remainder.
            for (int i = mListSocialComment.size() - 1; i >= mRequireCommentCnt; i--) {
                SocialComment comment = mListSocialComment.remove(i);
                mListRemainingSocialComment.add(0, comment);
            }
            if(mOnLoadFinishedListener != null) {
                mOnLoadFinishedListener.onLoadComments(mListSocialComment);
            } else {
                returnOneTimeRequestData();
            }
        }
    }

    /**
     * Clears everything left from an earlier load, so one helper can be reused for another set of
     * posts.
     */
    private void requestData(ArrayNode nodeSicialIds, int commentCnt) {
        mCurrentSocialIndex = 0;
        mNodeSicialIds = nodeSicialIds;
        mRequireCommentCnt = commentCnt;
        mSocialCommentOverview = null;
        mListSocialComment.clear();
        mListRemainingSocialComment.clear();
        mNextPage = null;
        isCommentsLoaded = false;

        // Both requests run independently, and neither waits for the other.
        requestCount();
        requestComments();
    }

    public void requestData(ArrayNode nodeSicialIds, int commentCnt, OnOneTimeLoadFinishedListener listener) {
        mOnOneTimeLoadFinishedListener = listener;
        requestData(nodeSicialIds, commentCnt);
    }

    public void requestData(ArrayNode nodeSicialIds, int commentCnt, OnLoadFinishedListener listener) {
        mOnLoadFinishedListener = listener;
        requestData(nodeSicialIds, commentCnt);
    }

    /**
     * True while the current post has another page, a later post exists, or overflow comments are
     * waiting. For 3 posts, index 1 still counts as more because post 2 has not been read.
     */
    public boolean hasMoreComments() {
        return mNextPage != null || mCurrentSocialIndex < mNodeSicialIds.size() - 1 || mListRemainingSocialComment.size() > 0;
    }

    /**
     * Starts a new list so that this helper does not change the list handed out by the previous
     * delivery. Leftover comments seed it, and checkAndReturnComments then either delivers at once
     * if they fill a page or fetches more.
     */
    public void requestMoreComments() {
        mListSocialComment = new ArrayList<>();
        mListSocialComment.addAll(mListRemainingSocialComment);
        mListRemainingSocialComment.clear();
        checkAndReturnComments();
    }

}
