/*
 * Builds the spot detail list for a RecyclerView from a flat ArrayNode of row nodes, each tagged
 * with a "viewType" number. setData appends rows in a fixed order: the spot overview, then posts,
 * extra spots and extra plans when present, then an ad banner with 80 dp of padding when
 * canShowAdMob allows it, and finally optional slide padding. getItemViewType reads each row's
 * tag, onCreateViewHolder builds the matching view, and onBindViewHolder passes that row's data
 * into it. The post view and both horizontal list views are created once in the constructor and
 * returned every time their type is created; setOnClickListener wires their "more" buttons.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalPlanListView;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalSpotListView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SpotInfoAdapter extends RecyclerView.Adapter {
    /**
     * Stored in each row's "viewType" field and returned as the RecyclerView view type.
     */
    private static final int TYPE_SPOT_DETAIL = 1;
    private static final int TYPE_POST = 2;
    private static final int TYPE_EXTRA_SPOTS = 3;
    private static final int TYPE_EXTRA_PLANS = 4;
    private static final int TYPE_PADDING = 5;
    private static final int TYPE_AD_MOB_BANNER = 6;

    /**
     * Passed to SpotOverview on bind; canShowAdMob requires it to be 1.
     */
    private int mOnOffType;
    /**
     * Rows in display order; getItemCount is its size.
     */
    private ArrayNode mNodeSpotDetails = JsonUtils.createArrayNode();
    private BaseActivity mActivity;
    private SpotDetailActivity.SpotEventActionListener mSpotEventActionListener;
    private SpotDetailActivity.OnImageClickListener mOnImageClickListener;
    private boolean mIsMySpot;
    private boolean mHasPost;

    /**
     * Single instances handed out as the item view each time their row type is created.
     */
    private HorizontalSpotListView mHorizontalSpotListView;
    private HorizontalPlanListView mHorizontalPlanListView;
    private SpotPostView spotPostView;

    public SpotInfoAdapter(BaseActivity activity, int onOffType) {
        mActivity = activity;
        mOnOffType = onOffType;
        spotPostView = new SpotPostView(activity);

        mHorizontalSpotListView = new HorizontalSpotListView(activity);
        mHorizontalPlanListView = new HorizontalPlanListView(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's "viewType" value is what onCreateViewHolder and onBindViewHolder branch on.
        JsonNode nodeSpotDetail = mNodeSpotDetails.get(position);
        int viewType = nodeSpotDetail.get("viewType").asInt();
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JsonNode nodeSpotDetail = mNodeSpotDetails.get(position);

        // The holder's type is the row's viewType, so the row node's fields match the view being
        // bound.
        int type = holder.getItemViewType();
        if (type == TYPE_SPOT_DETAIL) {
            SpotOverview spotOverview = (SpotOverview) holder.itemView;
            spotOverview.setData(nodeSpotDetail, mOnOffType, mIsMySpot, mHasPost, mOnImageClickListener);
        } else if (type == TYPE_POST) {
            SpotPostView spotPostView = (SpotPostView) holder.itemView;
            spotPostView.setData(nodeSpotDetail.get("posts"));
        } else if (type == TYPE_EXTRA_SPOTS) {
            ArrayNode nodeSpots = (ArrayNode) nodeSpotDetail.get("spots");
            HorizontalSpotListView horizontalView = (HorizontalSpotListView) holder.itemView;
            horizontalView.setData(nodeSpots, mActivity.getResources().getString(R.string.spot_extra_spots));
        } else if (type == TYPE_EXTRA_PLANS) {
            ArrayNode nodePlans = (ArrayNode) nodeSpotDetail.get("plans");
            HorizontalPlanListView horizontalView = (HorizontalPlanListView) holder.itemView;
            horizontalView.setData(nodePlans, mActivity.getResources().getString(R.string.spot_extra_plans));
        } else if (type == TYPE_PADDING) {
            // The padding row's height in pixels comes from the node's "size" field.
            int size = nodeSpotDetail.get("size").asInt();
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        } else if (type == TYPE_AD_MOB_BANNER) {
            ((AdMobBannerView) holder.itemView).init();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //스팟 상세
        View view = null;
        // A view type not listed here leaves view as null.
        if (viewType == TYPE_SPOT_DETAIL) {
            SpotOverview spotOverview = new SpotOverview(parent.getContext());
            spotOverview.setWishBeenAction(mSpotEventActionListener);
            view = spotOverview;
        } else if (viewType == TYPE_POST) {
            // The shared instances are reused rather than created per holder.
            view = spotPostView;
        } else if (viewType == TYPE_EXTRA_SPOTS) {
            view = mHorizontalSpotListView;
        } else if (viewType == TYPE_EXTRA_PLANS) {
            view = mHorizontalPlanListView;
        } else if (viewType == TYPE_PADDING) {
            view = new View(parent.getContext());
        } else if (viewType == TYPE_AD_MOB_BANNER) {
            view = new AdMobBannerView(parent.getContext(), "ca-app-pub-0000000000000000/0000000000");
        }

        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mNodeSpotDetails.size();
    }


    /**
     * Appends rows and never clears them; call clearAll first to rebuild. The listeners and
     * mIsMySpot are stored before any row is added, because canShowAdMob and later binds read
     * them. "viewType" is written into the caller's nodeSpot. For example, with 3 posts, no extra
     * spots, 2 plans, ads allowed and slidePaddingSize 0, it yields 5 rows: detail, posts, plans,
     * banner and padding.
     */
    public void setData(ObjectNode nodeSpot, ArrayNode nodePosts, ArrayNode nodeExtraSpots, ArrayNode nodeExtraPlans,
                        SpotDetailActivity.SpotEventActionListener spotEventActionListener,
                        SpotDetailActivity.OnImageClickListener onImageClickListener,
                        boolean isMySpot, int slidePaddingSize) {
        mSpotEventActionListener = spotEventActionListener;
        mOnImageClickListener = onImageClickListener;
        mIsMySpot = isMySpot;

        nodeSpot.put("viewType", TYPE_SPOT_DETAIL);
        mNodeSpotDetails.add(nodeSpot);

        // The posts row and mHasPost need at least one post before the trailing "moreCnt" node.
        if (nodePosts != null && nodePosts.size() > 1) {
            // Forwarded to SpotOverview on bind.
            mHasPost = true;
            ObjectNode nodePostData = new ObjectMapper().createObjectNode();
            nodePostData.put("viewType", TYPE_POST);
            nodePostData.put("posts", nodePosts);
            mNodeSpotDetails.add(nodePostData);
        }

        if (nodeExtraSpots != null && nodeExtraSpots.size() > 0) {
            ObjectNode nodeSpotData = new ObjectMapper().createObjectNode();
            nodeSpotData.put("viewType", TYPE_EXTRA_SPOTS);
            nodeSpotData.put("spots", nodeExtraSpots);
            mNodeSpotDetails.add(nodeSpotData);
        }

        if (nodeExtraPlans != null && nodeExtraPlans.size() > 0) {
            ObjectNode nodePlanData = new ObjectMapper().createObjectNode();
            nodePlanData.put("viewType", TYPE_EXTRA_PLANS);
            nodePlanData.put("plans", nodeExtraPlans);
            mNodeSpotDetails.add(nodePlanData);
        }

        // The banner row is followed by its own padding row.
        if(canShowAdMob()) {
            ObjectNode nodeAdViewData = new ObjectMapper().createObjectNode();
            nodeAdViewData.put("viewType", TYPE_AD_MOB_BANNER);
            mNodeSpotDetails.add(nodeAdViewData);

            mActivity.getResources().getDisplayMetrics();

            ObjectNode nodePaddingData = new ObjectMapper().createObjectNode();
            nodePaddingData.put("viewType", TYPE_PADDING);
            // 80 dp is converted to pixels, because the padding bind uses the value as a pixel
            // height.
            nodePaddingData.put("size", Utils.getPixelFormDp(mActivity, 80.0F));
            mNodeSpotDetails.add(nodePaddingData);

        }

        // A size of 0 or less adds no slide padding row.
        if (slidePaddingSize > 0) {
            ObjectNode nodePaddingData = new ObjectMapper().createObjectNode();
            nodePaddingData.put("viewType", TYPE_PADDING);
            nodePaddingData.put("size", slidePaddingSize);
            mNodeSpotDetails.add(nodePaddingData);
        }
    }

    /**
     * 애드몹은 외국일때만, 등록된 스팟이 아닐때만 노출한다.
     */
    private boolean canShowAdMob() {
        // APP_TYPE is lower-cased, so the match on "global" ignores case.
        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
        return mOnOffType == 1 && !mIsMySpot && appType.equals("global");
    }

    /**
     * Works before or after setData, because the three views already exist from the constructor.
     */
    public void setOnClickListener(DefaultEventListener<Void> postListener, DefaultEventListener<Void> spotListener, DefaultEventListener<Void> planListener) {
        mHorizontalSpotListView.setMoreClickListener(spotListener);
        mHorizontalPlanListView.setMoreClickListener(planListener);
        spotPostView.setOnMoreClickListener(postListener);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Empties only the row list; mHasPost and the stored listeners keep their earlier values.
     */
    public void clearAll() {
        mNodeSpotDetails.removeAll();
    }
}
