/*
 * Binds one post, held as a PostInfo, to a reusable list or detail item with an author header, a
 * body, a cost list, tags, like and comment counters and a purchase button. Callers call
 * init(ScreenPage, int) first, then setCanGoToDetail and setHasHeader, then setPostInfo, which
 * fills the header (if shown) and then the body. After that they may call setEditMode. Liking is
 * updated in the view at once, then sent to the server through PostRequester.Like, and undone if
 * the request fails. Tapping the header opens a PostMenuDialog that links to the author, plan and
 * spot pages. The static getPostDeleteCommend picks between the delete and purge buttons for a
 * post node.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.toast.CommonToast;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class PostItemView extends BaseView {

    /**
     * Values accepted by setEditMode. Any other value makes it throw.
     */
    public static final int EDIT_MODE_NONE =0;
    public static final int EDIT_MODE_DELETE = 1;
    public static final int EDIT_MODE_PURGE = 2;

    // Header view
    private View mUserInfoLayer;
    private SimpleDraweeView mIvAuthor;
    private TextView mTvWriterName;
    private TextView mTvWriteTime;
    private TextView mTvPlanName;
    private TextView mTvSpotName;
    private View mBtnDelete;
    private View mBtnPurge;

    // Body view
    private View mLayoutPost;
    private TextView mTvCategory;
    private TextView mTvPostTitle;
    private PostContentLayout mContentLayout;
    private ViewGroup mCostHolder;

    // Detail view
    private TextView mTvTag;

    // Footer View
    private TextView mTvLikeCount;
    private TextView mTvCommentCount;

    // ticket view
    private ViewGroup mLayoutTicket;

    /**
     * Read in init(Context) through setHasHeader, and checked again in setPostInfo to decide
     * whether the header is bound at all.
     */
    private boolean mHasHeader  = true;
    /**
     * Stays null until setPostInfo runs. Every click handler below reads it at click time, so it
     * always sees the post most recently bound.
     */
    private PostInfo mPostInfo = null;
    // 1: online
    private int mOnOffType = 1;
    /**
     * Read only while setBodyInfo runs, so changing it takes effect on the next setPostInfo, not
     * on a post already bound.
     */
    private boolean mCanGoToDetail =true;

    private ScreenPage mScreenPage;
    private PostMenuDialog mPostMenuDialog;

    /**
     * Used when the view is built in code. Because there are no XML attributes, mHasHeader keeps
     * its default of true.
     */
    public PostItemView(Context context, ViewGroup.MarginLayoutParams params) {
        super(context);
        init(context);
        setLayoutParams(params);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewView);
        // Index 0 of the PreviewView styleable is taken as the header flag. It defaults to true
        // when the attribute is absent.
        mHasHeader = a.getBoolean(0, true);
        a.recycle();
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_post_item, this);
        
        // The cast means the hosting context must be a BaseActivity at runtime. In the layout
        // editor preview no dialog is created, so the header click would have nothing to show.
        if(!isInEditMode()) mPostMenuDialog = new PostMenuDialog((BaseActivity) context);
        
       //Init RootView
        mUserInfoLayer = findViewById(R.id.layout_user_info);
        mIvAuthor = (SimpleDraweeView) findViewById(R.id.iv_writer);
        mTvWriterName = (TextView) findViewById(R.id.tv_writer_name);
        mTvWriteTime = (TextView) findViewById(R.id.tv_write_time);
        mTvPlanName = (TextView) findViewById(R.id.tv_plan_name);
        mTvSpotName = (TextView) findViewById(R.id.tv_spot_name);
        mBtnDelete = findViewById(R.id.btn_post_delete);
        mBtnPurge = findViewById(R.id.btn_post_purge);

        mLayoutPost = findViewById(R.id.layout_post);
        mTvCategory = (TextView)findViewById(R.id.tv_post_category);
        mTvPostTitle = (TextView)findViewById(R.id.tv_post_title);
        mContentLayout = (PostContentLayout)findViewById(R.id.layout_post_contents);
        mCostHolder = (ViewGroup)findViewById(R.id.layout_cost_inside);
        mTvTag = (TextView) findViewById(R.id.tv_tag);
        mTvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        mLayoutTicket = (ViewGroup)findViewById(R.id.layout_ticket);
        // Must run after the lookups above, because it changes mUserInfoLayer and the padding of
        // mLayoutPost.
        setHasHeader(mHasHeader);

        // Both edit buttons start hidden until setEditMode chooses one.
        mBtnDelete.setVisibility(GONE);
        mBtnPurge.setVisibility(GONE);
    }
    
    private void setBodyInfo() {


        int postType = mPostInfo.getPostType();
        // An unknown type number falls back to the "all" entry inside PostTypeHelper, so pT is
        // never null here.
        PostTypeHelper.PostType pT = PostTypeHelper.getInstance().getPostType(postType);
        int categoryColor = ContextCompat.getColor(getContext(), pT.getColorId());
        String categoryString = getResources().getString(pT.getStringId());

        mTvCategory.setTextColor(categoryColor);
        mTvCategory.setText(categoryString);
        mTvPostTitle.setText(mPostInfo.getPostTitle());


        ArrayNode mContentList = mPostInfo.getContents();

        // With no content blocks the content layout is hidden, and a tap anywhere on the post area
        // opens the detail screen.
        if(mContentList == null || mContentList.size() ==0){
            mContentLayout.setVisibility(GONE);

            // The post id travels on the view's tag, and the listener reads it from the clicked
            // view instead of from mPostInfo.
            mLayoutPost.setTag(mPostInfo.getPostId());
            mLayoutPost.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        String postId = (String)_v.getTag();
                        startPostDetailActivity(postId);
                    }
                }
            );
        }else{
            mContentLayout.setVisibility(VISIBLE);

            if(mCanGoToDetail){
                // When detail navigation is allowed, the post area is also passed to the content
                // layout, and the same tag-and-listener setup as the empty case is applied.
                mContentLayout.setContents(mScreenPage, mLayoutPost, mContentList);
                mLayoutPost.setTag(mPostInfo.getPostId());
                mLayoutPost.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View _v) {
                            String postId = (String)_v.getTag();
                            startPostDetailActivity(postId);
                        }
                    }
                );
           }else{
                mContentLayout.setContents(mScreenPage, mContentList);
            }
        }

        ArrayNode mCosts = mPostInfo.getCosts();
        if(mCosts == null || mCosts.size()==0){
            mCostHolder.setVisibility(GONE);

        }else{
            mCostHolder.setVisibility(VISIBLE);
            // Cost rows are reused by index across binds, and a row is inflated only when the
            // holder has no child at that index yet.
            for (int i = 0 ;i<mCosts.size(); i++){
                JsonNode aCost = mCosts.get(i);
                View aCostLayout = mCostHolder.getChildAt(i);
                if(aCostLayout ==null){
                    aCostLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_budget_item, mCostHolder, false);
                    mCostHolder.addView(aCostLayout);
                }

                aCostLayout.setVisibility(VISIBLE);
                TextView txt_moneyUsage = (TextView)aCostLayout.findViewById(R.id.txt_moneyUsage);
                TextView txt_detail = (TextView)aCostLayout.findViewById(R.id.txt_detail);
                TextView txt_cost = (TextView)aCostLayout.findViewById(R.id.txt_cost);

                // moneyUsageName/currencyName/formatedMoney
                txt_moneyUsage.setText(aCost.get("moneyUsageName").asText());

                // The detail line is shown only when the field exists and is not blank after
                // trimming. For example, a detail of "  " hides it.
                if(aCost.get("detail") != null && !aCost.get("detail").asText().trim().equals("")){
                    txt_detail.setVisibility(VISIBLE);
                    txt_detail.setText(aCost.get("detail").asText());
                }else txt_detail.setVisibility(GONE);
                // For example, currencyName "USD" and formatedMoney "12.00" display as "USD
                // 12.00".
                txt_cost.setText(aCost.get("currencyName").asText() + " " + aCost.get("formatedMoney").asText());
            }

            // Rows left over from an earlier, longer post are hidden, not removed. After a post
            // with 3 costs, binding one with 2 hides row 2.
            for(int i = mCosts.size(); i<mCostHolder.getChildCount(); i++){
                View aCostLayout = mCostHolder.getChildAt(i);
                aCostLayout.setVisibility(GONE);
            }
        }

        // Tag
        ArrayNode mTags = mPostInfo.getTags();
        if(mTags == null || mTags.size() == 0){
            mTvTag.setVisibility(GONE);
        }else{
            mTvTag.setVisibility(VISIBLE);
            StringBuilder tagString = new StringBuilder();
            // Tags are joined with ", ". For example, ["food","night"] shows "food, night".
            for(JsonNode mTag: mTags){
                if(tagString.length()>0){
                    tagString.append(", ");
                }
                tagString.append(mTag.asText());
            }
            mTvTag.setText(tagString.toString());
        }

        // The comment, like and purchase controls apply only when mOnOffType is 1, the online mode
        // set by init(ScreenPage, int).
        if (mOnOffType == 1) {
            findViewById(R.id.layout_online_commands).setVisibility(VISIBLE);

            // Comments
            int cmCount = mPostInfo.getCommentCount();
            // Counts use US grouping, so 1234 is shown as "1,234" whatever the device locale is.
            String mStrComment = String.format(getResources().getString(R.string.post_comments), NumberFormat.getNumberInstance(Locale.US).format(cmCount) );
            mTvCommentCount.setText(mStrComment);

            // Likes
            setLikeCount(mPostInfo.getLikeCount());

            // The selected state stands for "liked by me". The like handler reads it to decide
            // which way to toggle.
            mTvLikeCount.setSelected(mPostInfo.isAlreadyLike());

            this.findViewById(R.id.layout_like_count).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WishBeenUtils.checkLogin(getContext())) {
                        return;
                    }

                    // The target state is the opposite of what is shown now. A toast appears only
                    // when liking, never when unliking.
                    final boolean curLike = !mTvLikeCount.isSelected();
                    if (curLike) {
                        CommonToast toast = new CommonToast(getContext(), CommonToast.Type.POST_LIKE);
                        toast.show();
                    }

                    // The count and selection change at once, before the request is sent. The
                    // server result is used only on error.
                    updateLikeCount(curLike);

                    HashMap<UUID, Object> param = new HashMap<UUID, Object>();
                    param.put(PostRequester.Like.PARAM_POST_ID , mPostInfo.getPostId());
                    param.put(PostRequester.Like.PARAM_LIKE, curLike);
                    PostRequester.Like like = new PostRequester.Like((BaseActivity) getContext(), param);
                    like.req(new Requester.OnErrorRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            // do nothing.
                        }

                        @Override
                        public void onError(Exception error) {
                            // On failure the change made before this request is undone, unless a
                            // later tap has already changed the like state.
                            if (mTvLikeCount.isSelected() == curLike) {
                                updateLikeCount(!curLike);
                            }
                            ((BaseActivity) getContext()).handleException(error);
                        }
                    });
                }
            });
        } else {
            findViewById(R.id.layout_online_commands).setVisibility(GONE);
        }


        // Hidden by default on every bind, so a reused view does not keep a button from an earlier
        // post.
        mLayoutTicket.setVisibility(GONE);
        if(mOnOffType==1 && mPostInfo.getCommerceNode()!=null){
            String osType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
            // The full URL is the request host root, plus the commerce node's "url", plus an
            // osType and appType query suffix. The appType comes from the lower-cased app type.
            final String strUrl = Initializer.getInstance().requestHostRoot  + mPostInfo.getCommerceNode().get("url").asText() + String.format("&osType=android&appType=%s", osType);
            final String buttonText = mPostInfo.getCommerceNode().get("buttonText").asText();
            final String commerceId = mPostInfo.getCommerceNode().get("_id").asText();
            final String cpId = mPostInfo.getCampaignId();
            // The button label is expected to be the first child of the ticket layout.
            TextView mTicketBtn = (TextView) mLayoutTicket.getChildAt(0);
            mTicketBtn.setText(buttonText);
            mLayoutTicket.setVisibility(VISIBLE);
            mLayoutTicket.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPurchasePage(strUrl, buttonText, commerceId, cpId);
                }
            });
        }
    }
    
    private void setHeaderInfo() {
        // Every bind sets this listener again. The ids are read from mPostInfo at tap time, and
        // the dialog hides the plan and spot rows when their id is null.
        mUserInfoLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPostMenuDialog.show(mPostInfo.getAuthorId(), mPostInfo.getPlanId(), mPostInfo.getSpotId());
            }
        });
        // Init Item View
        String strThubmnailHead = mPostInfo.getAuthorThumbnail();
        String strThumbnail = WishBeenImagePath.makeThumbnailImagePath(strThubmnailHead, WishBeenImagePath.SIZE_POST_USER);
        FrescoHelper.displayImage(mIvAuthor, strThumbnail);
        try {
            mTvWriterName.setText(mPostInfo.getAuthorNickName());
            mTvWriteTime.setText(mPostInfo.getCreatedAt());

            String planName = mPostInfo.getPlanName();
            String spotName = mPostInfo.getSpotName();

            // When no spot name is given but the post was written at a plan note of type
            // "my-spot", a localized "my spot" label is shown instead.
            if(TextUtils.isEmpty(spotName) && mPostInfo.mPostNode.get("wroteAtPlan") !=null && mPostInfo.mPostNode.get("wroteAtPlan").get("noteInfo").get("type").asText().equals("my-spot")) spotName = getResources().getString(R.string.my_spot);

            if(!TextUtils.isEmpty(planName)){
                mTvPlanName.setText(planName);
                findViewById(R.id.layout_plan_name).setVisibility(View.VISIBLE);
            }else findViewById(R.id.layout_plan_name).setVisibility(View.GONE);

            if(!TextUtils.isEmpty(spotName)){
                mTvSpotName.setText(spotName);
                findViewById(R.id.layout_spot_name).setVisibility(View.VISIBLE);
            }else findViewById(R.id.layout_spot_name).setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while filling the header is rethrown with the raw post JSON in the
            // message, so a crash report shows the post that broke binding.
            RuntimeException ex = new RuntimeException("ERR POST : " + mPostInfo.mPostNode, e);
            throw ex;
        }

        // This hides the delete button again on every header bind, so setEditMode must be called
        // after setPostInfo for the button to show.
        mBtnDelete.setVisibility(GONE);
    }

    /**
     * The numeric count is kept in the view's tag, and updateLikeCount reads it from there. So
     * this must run at least once before any toggle.
     */
    private void setLikeCount(int count) {
        String mStrLike = String.format(getResources().getString(R.string.post_like), NumberFormat.getNumberInstance(Locale.US).format(count));
        mTvLikeCount.setText(mStrLike);
        mTvLikeCount.setTag(count);
        mTvLikeCount.invalidate();
    }
    
    /**
     * Opens the URL first, then sends a tracking event. Its behavior is "commerce[<id>]", its
     * target is the lower-cased app type and its context is "post[<postId>]".
     */
    private void showPurchasePage(final String url, String title, String commerceId, String cpId) {
         WishBeenUtils.doActionByUrl(getContext(), url, cpId);

        String context = "post[" + mPostInfo.getPostId() + "]";
        String target= AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
        String behavior = "commerce[" + commerceId +"]";
        sendEvent(behavior, target, context);
    }
    
    private void startPostDetailActivity(String _postId){
        Intent intent = new Intent(getContext(),PostDetailActivity.class);
        intent.putExtra("postId",_postId);
        getContext().startActivity(intent);
    }

    /**
     * Derives the new count from the tag written by setLikeCount. For example, a tag of 5 becomes
     * 6 on a like and 4 on an unlike.
     */
    private void updateLikeCount(boolean curLike) {
        int count;
        if (curLike) {
            count = ((int) mTvLikeCount.getTag()) + 1;
        } else {
            count = ((int) mTvLikeCount.getTag()) - 1;
        }

        // Writes the new count and state back into PostInfo, so a later rebind of the same object
        // shows the changed values.
        mPostInfo.setLike(count, curLike);
        mTvLikeCount.setSelected(curLike);
        setLikeCount(count);
    }

    public PostInfo getPostInfo() {
        return mPostInfo;
    }

    public void setCanGoToDetail(boolean canGoToDetail) {
        mCanGoToDetail = canGoToDetail;
    }

    /**
     * Shows at most one of the delete and purge buttons. Both handlers cast the context to
     * PlanDetailActivity, so modes 1 and 2 assume that host.
     */
    public void setEditMode(int _mode){
        if(_mode==EDIT_MODE_NONE){
            mBtnDelete.setVisibility(GONE);
            mBtnPurge.setVisibility(GONE);
        }else if(_mode==EDIT_MODE_DELETE){
            mBtnDelete.setVisibility(VISIBLE);
            mBtnPurge.setVisibility(GONE);
            mBtnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View _v) {
                    PlanDetailActivity mActivity = (PlanDetailActivity)getContext();
                    mActivity.onDeletePost(mPostInfo.getPostId());
                }
            });
        }else if(_mode==EDIT_MODE_PURGE){
            mBtnDelete.setVisibility(GONE);
            mBtnPurge.setVisibility(VISIBLE);
            mBtnPurge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View _v) {
                    PlanDetailActivity mActivity = (PlanDetailActivity)getContext();
                    mActivity.onPurgePost(mPostInfo.getPostId());
                }
            });
        }else{
            throw new RuntimeException("Note Suppurted Edit Mode!");
        }
    }

    /**
     * Only false changes the layout: it hides the header and sets the post area's top padding to
     * 10dp. Passing true only stores the flag.
     */
    public void setHasHeader(boolean _bool){
        mHasHeader = _bool;
        if(!_bool){
            mUserInfoLayer.setVisibility(GONE);
            mLayoutPost.setPadding(mLayoutPost.getPaddingLeft(), Utils.getPixelFormDp(getContext(), 10f), mLayoutPost.getPaddingRight(), mLayoutPost.getPaddingBottom());
        }
    }

    /**
     * Must be called before setPostInfo, because setBodyInfo passes mScreenPage to the content
     * layout and checks mOnOffType.
     */
    public void init(ScreenPage screenPage, int onOffType) {
        mScreenPage = screenPage;
        mOnOffType = onOffType;
        mContentLayout.init(mOnOffType);
    }

    /**
     * Stores the post, then binds the header (when enabled) and then the body. With isDetail true,
     * setLimitContentHeight is called on the content layout before any binding.
     */
    public void setPostInfo(PostInfo item, boolean isDetail) {
        this.mPostInfo = item;

        if (isDetail) {
            mContentLayout.setLimitContentHeight();
        }
        if(mHasHeader)  setHeaderInfo();
        setBodyInfo();
    }

    /**
     * Determine the post delete commend.
     * default is 1.
     * @param postNode
     * @param planId plan id
     * @param postDay post day
     * @param postType post time
     * @return 1: delete button, 2: purge button
     */
    public static int getPostDeleteCommend(ObjectNode postNode, String planId, int postDay, int postType){
        // Starts at 1 (delete) and returns 2 (purge) only when a single combined check passes.
        int ret = 1;

        JsonNode wroteAtPlan = postNode.get("wroteAtPlan");
        // A post not written at any plan always gets the delete command.
        if(wroteAtPlan == null) return ret;

        String planIdConversion = wroteAtPlan.get("_id").asText();
        JsonNode noteInfo= wroteAtPlan.get("noteInfo");
        JsonNode  dayTemp = noteInfo.get("day");
        int postDayConversion = dayTemp.asInt();

        JsonNode typeTemp = noteInfo.get("time");
        int postTypeConversion = typeTemp.asInt();

        // current user wrote the post, on the same plan, day and time
        String authorId = postNode.get("author").get("_id").asText();
        boolean isOwnPost = authorId.equals(User.getInstance().getId());
        // All four must match: the current user is the author, and the plan id, day and time equal
        // the given values. For example, for the user's own post on plan "p1", day 2, time 1, the
        // call (node, "p1", 2, 1) returns 2, while (node, "p1", 3, 1) returns 1.
        if (isOwnPost && planIdConversion.equals(planId) && (postDay == postDayConversion) && (postType == postTypeConversion)) {

            ret = 2;
        }
        return ret;
    }
}
