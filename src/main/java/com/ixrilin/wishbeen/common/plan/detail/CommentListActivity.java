/*
 * Shows the comments of the plan named by the "planId" extra, fetched page by page through
 * CommentRequester.List, with a CommentInputView for posting. reset() empties the adapter and
 * requests page 0; it runs at start, after a comment is posted through the input view and after a
 * delete succeeds. Scrolling to the end asks for the next page only while the adapter holds a
 * footer row, and the page number comes from the number of comments already loaded. Tapping a
 * comment makes it the parent of the next reply, and deleting a comment that has sub documents is
 * refused with a message.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.comment.CommentInputView;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

import java.util.HashMap;
import java.util.UUID;

/**
 * The comments of the plan of the "planId" extra, a page of 20 at a time, with the box to write
 * one or to reply to one.
 */
public class CommentListActivity extends BaseActivity {
    private String mPlanId;
    private CommentAdapter mAdapter;
    private CommentInputView mCommentInputView;

    /**
     * No header data, JSON comments as body items, and a loading layout as the footer.
     */
    private class CommentAdapter extends RecycleHFAdapter<Void, JsonNode, JsonNode> {
        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            CommentItemView itemView = new CommentItemView(CommentListActivity.this);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewItemHolder(itemView);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
            CommentItemView itemView = (CommentItemView) holder.itemView;
            itemView.setOnCommentClickListener(mOnCommentClickListener);
            itemView.setData(item);
            // Every row but the last gets a divider of 10; the last gets 0.
            itemView.showDivider(position == getBodyItems().size() - 1 ? 0 : 10);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return new ViewItemHolder(new WishBeenFootLoadingLayout(CommentListActivity.this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlanId = getIntent().getStringExtra("planId");

        setContentView(R.layout.activity_comment_list);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.social_comments);

        RecyclerView listContent = (RecyclerView) findViewById(R.id.list_content);
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this);
        listContent.setLayoutManager(layoutManager);
        mAdapter = new CommentAdapter();
        listContent.setAdapter(mAdapter);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                // The footer row decides whether more pages are fetched: with no footer, scrolling
                // to the end sends no request.
                if (mAdapter.getFooterItems().size() > 0) requestComments();
            }
        }));

        mCommentInputView = (CommentInputView) findViewById(R.id.layout_register_comment);
        // After a comment is posted, the whole list is reloaded from page 0 so the new comment
        // shows up.
        mCommentInputView.init("plan", mPlanId, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                reset();
            }
        });
        reset();
    }

    private void reset() {
        mAdapter.clearAll();
        // The list is emptied on screen right away, so old rows are not shown while the request is
        // running.
        mAdapter.notifyDataSetChanged();
        requestComments();
    }

    private void requestComments() {
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(CommentRequester.List.PARAM_DISCUSSION_TYPE, "plan");
        params.put(CommentRequester.List.PARAM_DISCUSSION_ID, mPlanId);
        // The page number is the loaded count divided by the page size. With 20 per page, 40
        // loaded comments ask for page 2; after reset, 0 loaded ask for page 0.
        params.put(CommentRequester.List.PARAM_PAGE_NUM, mAdapter.getBodyItems().size() / Constants.PARAM_VALUE_FETCH_CNT_COMMENT);
        showLoadingView();
        new CommentRequester.List(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                // The response data is expected to carry the page's comments as a JSON array under
                // "comments".
                ArrayNode comments = (ArrayNode) response.nodeData.get("comments");
                RecyclerViewUtils.checkAndSetListData(mAdapter, comments, Constants.PARAM_VALUE_FETCH_CNT_COMMENT, null);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private final CommentItemView.OnCommentClickListener mOnCommentClickListener = new CommentItemView.OnCommentClickListener() {
        @Override
        public void onBtnDeleteClick(final String commentId, boolean hasSubDocument) {
            // A comment with sub documents cannot be deleted; the user gets a message and no
            // request is sent.
            if (hasSubDocument) {
                dialogs.showSimpleDialog(R.string.message_002);
                return;
            }
            dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    HashMap<UUID, String> params = new HashMap<>();
                    params.put(CommentRequester.Delete.PARAM_ID, commentId);
                    new CommentRequester.Delete(CommentListActivity.this, params).req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            // After a delete the list is reloaded from the start, because the page
                            // numbers depend on how many comments are loaded.
                            reset();
                        }
                    });
                }
            });
        }

        @Override
        public void onUserThumbnailClick(String userId) {
            Intent intent = new Intent(CommentListActivity.this, MyPageActivity.class);
            intent.putExtra("authorId", userId);
            startActivity(intent);
        }

        @Override
        public void onCommentClick(String id, String rct, String authorId, String authorName) {
            // The tapped comment becomes the parent of the next comment entered in the input view.
            mCommentInputView.setParent(rct, authorId, authorName);
        }
    };
}
