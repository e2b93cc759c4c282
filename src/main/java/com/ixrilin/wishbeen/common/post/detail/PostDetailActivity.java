/*
 * Shows one post with its paged comments on a screen that closes when swiped. onCreate wires the
 * list, the scroll listeners, the comment input and the action bar, then calls reset. reset clears
 * state and fetches the post, and after that the first comment page. initData builds the list only
 * once both have arrived, and later pages are appended as the user scrolls. The flags
 * mIsScrollBottom and isCompleteLoadedComments are shared by the scroll listeners and the swipe
 * interceptor, and mNodePost must be loaded before any share or menu action works.
 */
package com.ixrilin.wishbeen.common.post.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.comment.CommentInputView;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import com.ixrilin.wishbeen.common.viewer.Viewer;

import java.util.HashMap;
import java.util.UUID;

public class PostDetailActivity extends BaseActivity {

    private VisibleLayoutController mVisibleLayoutController;

    private RecyclerView mListContent;
    private PostDetailAdapter mAdapter;
    private MenuPopupWindow mMenuPopup;

    /**
     * Holds the raw post JSON. It stays null from reset until the detail request succeeds, and the
     * share helpers dereference it without a null check.
     */
    private JsonNode mNodePost;
    /**
     * Holds only the most recently received comment page, not every comment loaded so far. The
     * full list lives in the adapter's body items.
     */
    private ArrayNode mNodeComments;

    private String mPostId;

    /**
     * True only while the list sits at its end and no further comment pages remain. The swipe
     * interceptor reads it to let an upward drag close the screen.
     */
    private boolean mIsScrollBottom = false;
    /**
     * Set once a page returns fewer than 20 comments. From then on the load-more listener stops
     * requesting pages, until reset clears it.
     */
    private boolean isCompleteLoadedComments = false;

    private CommentInputView mCommentInputView;
    private Viewer viewer;

    public WishBeenDefaultActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPostId = getIntent().getStringExtra("postId");

        setContentView(R.layout.activity_post_detail);
        SwipeCloseLayout frameLayout = getFrameLayout();
        frameLayout.setDimmEnabled(true);
        frameLayout.setDirection(1);
        frameLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // downEvent Y greater than move Y means the finger moved up. That drag is taken by the
        // swipe layout only when everything is loaded and scrolled to the end, or the list is too
        // short to scroll. Downward drags always stay with the list.
        frameLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent downEvent, MotionEvent moveEvent) {
                if (downEvent.getY() > moveEvent.getY()) {
                    return mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent);
                } else {
                    return false;
                }
            }
        });

        mVisibleLayoutController = new VisibleLayoutController();

        mListContent = (RecyclerView) findViewById(R.id.list_content);
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mListContent.setLayoutManager(layoutManager);
        // Fires as the end of the list nears and requests the next page. It does nothing once a
        // short page has shown there are no more comments.
        mListContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void param) {
                if (isCompleteLoadedComments == true) {
                    return;
                }

                appendComments();
            }
        }));
        mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, mVisibleLayoutController));
        // The flag is cleared on every callback and set again only when both conditions hold. It
        // therefore never stays true after the user scrolls away from the end.
        mListContent.addOnScrollListener(new RecyclerViewUtils.OnScrollBottomListener(layoutManager, new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isBottom) {
                mIsScrollBottom = false;
                if (isBottom == true && isCompleteLoadedComments == true) {
                    mIsScrollBottom = true;
                }
            }
        }));
        mAdapter = new PostDetailAdapter(this);
        mAdapter.setListener(mOnCommentClickListener);
        mListContent.setAdapter(mAdapter);

        mCommentInputView = (CommentInputView) findViewById(R.id.layout_register_comment);
        // After the input view reports its event, the callback rebuilds the whole screen through
        // reset, refetching the post and the first comment page.
        mCommentInputView.init("note", mPostId, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void param) {
                reset();
            }
        });

        final View layoutFitWindow = findViewById(R.id.layout_fit_window);
        // Runs on every layout pass, for example when the keyboard resizes the window. The list's
        // bottom padding becomes the gap between the window bottom and the input view's bottom: a
        // 1800 px window with the input ending at 1200 gives 600 px. The scroll-bottom flag is
        // cleared because the layout has just changed.
        layoutFitWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsScrollBottom = false;

                int bottomLayoutBottom = mCommentInputView.getBottom();
                int windowHeight = layoutFitWindow.getHeight();
                int bottomMargin = windowHeight - bottomLayoutBottom;

                mListContent.setPadding(mListContent.getPaddingLeft(), mListContent.getPaddingTop(), mListContent.getPaddingRight(), bottomMargin);
            }
        });

        setActionBar();

        reset();
    }

    private void setActionBar() {
        // Kept in a field because refreshShareButton later swaps the share icon on this same bar.
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        this.actionBar = actionBar;
        actionBar.showTitle(R.string.title_post);
        actionBar.showLeftBackBtn();
        actionBar.showRightBtn(R.drawable.ico_top_more_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMenuPopup is created only in initData, so tapping this before the post and
                // first comments load does nothing.
                if (mMenuPopup != null) {
                    mMenuPopup.show(v);
                }
            }
        });
        actionBar.showRightBtn2(R.drawable.ico_top_share_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePost(v);
            }
        });

        // Registering the bar with the controller lets the visible-layout scroll listener added in
        // onCreate show and hide it while scrolling.
        mVisibleLayoutController.addVisibleLayout(actionBar);
        setBtnGoToTop((FrameLayout) findViewById(R.id.layout_inner_content), mListContent, mVisibleLayoutController, 50, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void param) {
                mIsScrollBottom = false;
            }
        });
    }

    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand crudCommand) {
        reset();
    }

    /**
     * Nulling both nodes matters for two reasons. initData waits again for both responses, and the
     * next appendComments treats its response as the first page, not an appended one.
     */
    private void reset() {
        showLoadingView();

        mNodePost = null;
        mNodeComments = null;
        isCompleteLoadedComments = false;

        // The adapter is emptied before reloading, so appendComments computes page 0 from the
        // empty body list.
        mAdapter.clearAll();

        setPostInfo();
    }

    @Override
    public void onDestroy() {
        // Stops the viewer started in initData. It stays null if the first load never completed.
        if (viewer != null) {
            viewer.stopView();
        }
        super.onDestroy();
    }

    /**
     * Only the success path is handled. Comments are requested inside the success callback, after
     * mNodePost is set, so initData then sees both nodes.
     */
    private void setPostInfo() {
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PostRequester.Detail.PARAM_POST_ID, mPostId);
        PostRequester.Detail requester = new PostRequester.Detail(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodePost = response.nodeData;

                initData();

                appendComments();
            }
        });
    }

    /**
     * The keys are fixed, so a non-author gets only the report entry, still under key 2. The
     * switch below compares against these keys, not against positions in the menu.
     */
    private void setMenuPopup(boolean isRegistered) {
        SparseArray<String> menus = new SparseArray<>();
        if (isRegistered == true) {
            menus.put(0, getResources().getString(R.string.post_menu_modify));
            menus.put(1, getResources().getString(R.string.post_menu_delete));
        }
        menus.put(2, getResources().getString(R.string.report));
        mMenuPopup = new MenuPopupWindow(this);
        mMenuPopup.setMenus(menus);
        mMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer elementOrder) {
                switch (elementOrder) {
                    case 0:
                        // The edit screen is given the same postId extra this screen reads in
                        // onCreate.
                        Intent intent = new Intent(PostDetailActivity.this, PostModActivity.class);
                        intent.putExtra("postId", mPostId);
                        startActivity(intent);
                        break;
                    case 1:
                        deletePost();
                        break;
                    case 2:
                        intent = new Intent(PostDetailActivity.this, ReportActivity.class);
                        intent.putExtra("reportCategory", 2);
                        intent.putExtra("contentId", mPostId);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * The page number comes from how many comments the adapter holds, at 20 per page: 0 comments
     * requests page 0, 40 requests page 2. Each appended page must therefore hold exactly 20 items
     * for this to line up.
     */
    private void appendComments() {
        int pageNum = mAdapter.getBodyItems().size() / 20;

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(CommentRequester.List.PARAM_DISCUSSION_TYPE, "note");
        params.put(CommentRequester.List.PARAM_DISCUSSION_ID, mPostId);
        params.put(CommentRequester.List.PARAM_PAGE_NUM, pageNum);
        CommentRequester.List requester = new CommentRequester.List(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // Hides the loading view that reset or the delete flows showed. Each of those
                // flows ends with this first comment-page success.
                hideLoadingView();

                // First page after a reset: the comments are stored and the list is built by
                // initData. Later pages skip this and are appended directly.
                if (mNodeComments == null) {
                    mNodeComments = (ArrayNode) response.nodeData.get("comments");
                    initData();
                }
                else {
                    mNodeComments = (ArrayNode) response.nodeData.get("comments");
                    mAdapter.addBodyItems(mNodeComments);
                    // A page under 20 items is the last one. Loading stops and the footer's
                    // loading image is hidden.
                    if (mNodeComments.size() < 20) {
                        isCompleteLoadedComments = true;
                        mAdapter.hideLoadingImage();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called from both request callbacks, and it proceeds only when both the post and the first
     * comment page are present. Because reset clears both nodes, this runs once per reset.
     */
    private void initData() {
        if (mNodePost == null || mNodeComments == null) {
            return;
        }

        mAdapter.addHeaderItem(mNodePost);

        // The "author" object and its "_id" must be present in the post JSON. Otherwise this line
        // throws and the list is never built.
        String authorId = mNodePost.get("author").get("_id").asText();
        if (User.getInstance().getId().equals(authorId) == true) {
            setMenuPopup(true);
        }
        else {
            setMenuPopup(false);
        }

        mAdapter.addBodyItems(mNodeComments);
        // An empty JSON object serves as the footer item. hideLoadingImage is used to change it
        // once no pages remain.
        mAdapter.addFooterItem(new ObjectMapper().createObjectNode());
        if (mNodeComments.size() < 20) {
            isCompleteLoadedComments = true;
            mAdapter.hideLoadingImage();
        }
        mAdapter.notifyDataSetChanged();

        // The viewer starts only once per activity, even though reset rebuilds the list many
        // times.
        if (viewer == null) {
            viewer = Viewer.startView(getBaseActivity(), "post", mPostId);
        }

        refreshShareButton();

    }

    private CommentItemView.OnCommentClickListener mOnCommentClickListener = new CommentItemView.OnCommentClickListener() {
        @Override
        public void onUserThumbnailClick(String authorId) {
            Intent intent = new Intent(PostDetailActivity.this, MyPageActivity.class);
            intent.putExtra("authorId", authorId);
            startActivity(intent);
        }

        @Override
        public void onBtnDeleteClick(final String commentId, boolean existsRepliedComment) {
            // Comments that already have replies cannot be deleted. A notice is shown and no
            // request is sent.
            if (existsRepliedComment == true) {
                dialogs.showSimpleDialog(R.string.message_002);
                return;
            }

            // After confirmation the comment is deleted and the whole screen is reloaded through
            // reset, which also refetches the post.
            dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    HashMap<UUID, String> params = new HashMap<>();
                    params.put(CommentRequester.Delete.PARAM_ID, commentId);
                    showLoadingView();
                    CommentRequester.Delete requester = new CommentRequester.Delete(getBaseActivity(), params);
                    requester.req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            hideLoadingView();
                            reset();
                        }
                    });
                }
            });
        }

        @Override
        public void onCommentClick(String cmntId, String cmntAuthorName, String cmntAuthorId, String cmntContent) {

            // Makes the input view reply to the tapped comment, passing its author and text.
            mCommentInputView.setParent(cmntAuthorName, cmntAuthorId, cmntContent);
        }
    };

    /**
     * After the server confirms, the success dialog has to be dismissed before the delete and
     * post-count broadcasts go out and the screen finishes.
     */
    private void deletePost() {
        dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                HashMap<UUID, Object> params = new HashMap<>();
                params.put(PostRequester.Delete.PARAM_POST_ID, mPostId);
                showLoadingView();
                PostRequester.Delete requester = new PostRequester.Delete(getBaseActivity(), params);
                requester.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();

                        dialogs.showSimpleDialog(R.string.message_058, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                BroadcastHandler.sendPostUpdated(PostDetailActivity.this, mNodePost, BroadcastHandler.CRUDCommand.DELETE);
                                BroadcastHandler.sendMyInfoUpdated(PostDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.POST_COUNT);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Influencers get a two-item popup, while other users go straight to a plain share without the
     * influencer id.
     */
    public void sharePost(View view) {
        if (User.getInstance().isInfluencer() == true) {
            // The influencer menu needs the loaded post. Until then the button does nothing.
            if (mNodePost == null) {
                return;
            }
            showSharePostMenuPopup(view);
        }
        else {
            sharePost(false);
        }
    }

    /**
     * If the post is already marked as shared, sharing goes straight to the influencer link.
     * Otherwise the user must confirm, and the server must record the share first.
     */
    public void sharePostByInfluencer() {
        if (didShareByInfluencer() == true) {
            sharePost(true);
        }
        else {
            showShareConfirmByInfluencer();
        }
    }

    public void showShareConfirmByInfluencer() {
        dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestSharePostByInfluecer();
            }
        });
    }

    /**
     * On success the post JSON is marked as shared locally before sharing. The flag is then seen
     * by didShareByInfluencer, by the broadcast payload and by the icon refresh.
     */
    public void requestSharePostByInfluecer() {
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(InfluencerRequester.Share.PARAM_C_ID, mPostId);
        params.put(InfluencerRequester.Share.PARAM_C_TYPE, "post");

        showLoadingView();

        InfluencerRequester.Share requester = new InfluencerRequester.Share(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();

                ((ObjectNode) mNodePost).put("sharedByInfluencer", true);
                sharePost(true);

                BroadcastHandler.sendPostUpdated(getBaseContext(), mNodePost, BroadcastHandler.CRUDCommand.UPDATE);

                refreshShareButton();
            }
        });
    }

    /**
     * A missing "sharedByInfluencer" field counts as not shared. mNodePost must already be loaded.
     */
    public boolean didShareByInfluencer() {
        JsonNode node = mNodePost.get("sharedByInfluencer");
        if (node == null) {
            return false;
        }

        return node.asBoolean();
    }

    /**
     * The alternate icon marks a post this influencer has already shared. It is called from
     * initData and after a successful influencer share.
     */
    public void refreshShareButton() {
        int icon = R.drawable.ico_top_share_00;
        if (didShareByInfluencer() == true) {
            icon = R.drawable.ico_top_share_01;
        }
        actionBar.showRightBtn2(icon);
    }

    /**
     * Key 0 is the influencer share, with a label that depends on state. Key 1 is the ordinary
     * share.
     */
    private void showSharePostMenuPopup(View clickedView) {
        SparseArray<String> menuItems = new SparseArray<>();
        menuItems.put(0, getShareButtonText());
        menuItems.put(1, getString(R.string.general_share));

        MenuPopupWindow popup = new MenuPopupWindow(this);
        popup.setMenus(menuItems);
        popup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer elementIndex) {
                if (elementIndex == 0) {
                    sharePostByInfluencer();
                }
                else if (elementIndex == 1) {
                    sharePost(false);
                }
            }
        });
        popup.show(clickedView);
    }

    /**
     * Checked in order. An already-shared post shows the copy-link text, a non-influencer sees the
     * plain share text, and an influencer sees the text taken from the post JSON.
     */
    public String getShareButtonText() {
        if (didShareByInfluencer() == true) {
            return getString(R.string.sharing_to_copy_link);
        }

        if (User.getInstance().isInfluencer() == false) {
            return getString(R.string.share);
        }

        return getShareButtonTextOfInfluencer();
    }

    /**
     * A campaign's "shareButtonText" takes priority over the post's own field. The post field must
     * exist whenever no campaign text does.
     */
    public String getShareButtonTextOfInfluencer() {
        JsonNode campaign = mNodePost.get("campaign");
        if (campaign != null && campaign.get("shareButtonText") != null) {
            return campaign.get("shareButtonText").asText();
        }

        return mNodePost.get("shareButtonText").asText();
    }

    /**
     * Builds text such as "[TypeName] Title | Message" followed by a new line and host/post/id.
     * When shared by an influencer, "?ifId=" plus the user id is appended. An empty or missing
     * title drops the "Title | " part. The text is put into both the "sms_body" and EXTRA_TEXT
     * extras.
     */
    public void sharePost(boolean shared_by_influencer) {
        try {
            String title = getResources().getString(R.string.share_using);

            // path is used for the title check, so a missing title reads as empty. The type, by
            // contrast, is read with get and must be present.
            int type = mNodePost.get("type").asInt();
            PostTypeHelper.PostType postType = PostTypeHelper.getInstance().getPostType(type);
            String pontTypeString = getResources().getString(postType.getStringId());

            String content = "";
            content += "[" + pontTypeString + "] ";

            String postTitle = mNodePost.path("title").asText();
            if (postTitle.isEmpty() == false) {
                content += mNodePost.get("title").asText() + " | ";
            }
            content += getResources().getString(R.string.message_023) + "\n";

            content += Initializer.getInstance().requestHostRoot + "/post/" + mPostId;
            if (shared_by_influencer == true) {
                content += "?ifId=" + User.getInstance().getId();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("sms_body", content);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, title));

            // The analytics event is sent only after the chooser launches. Any exception earlier
            // in the try block, such as a missing type field, skips it without any message.
            sendEvent("post", "share", mPostId);
        } catch (Exception e) {
        }
    }

}
