/*
 * Flattens a plan into one ordered list of typed rows and binds each row to a RecyclerView view
 * for the plan detail screen. resetList rebuilds mInfoList from the activity's plan, social
 * comments and recommended plans. getItemViewType reads each row's type, onCreateViewHolder builds
 * a matching view, and onBindViewHolder fills that view and wires its clicks back to
 * PlanDetailActivity. Binding looks at neighbouring rows to decide last-row styling and which
 * add-spot and add-post buttons show, so the rest of the class relies on the row order that
 * resetList produces. Edit mode, online mode and the detail toggle are read from the activity or
 * this adapter at bind or click time.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.banner.SponsorBannerView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalPlanListView;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;
import com.ixrilin.wishbeen.common.common.social.view.SocialEssentialView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.TransitActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.UserTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemDateView;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailOverView;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * getItemCount, getItemViewType and getItem all read mInfoList directly, so rows reflect the list
 * as resetList last built it.
 */
public class PlanDetailAdapter extends RecyclerView.Adapter implements PlanAdapter {
    private PlanDetailActivity mActivity = null;

    private ArrayList<PlanListItem> mInfoList = new ArrayList<>();

    /**
     * Both views are created once and returned for every type 4 and type 5 row, so each can appear
     * as only one row; resetList adds at most one row of each type.
     */
    private HorizontalPlanListView mHorizontalPlanListView;
    private SocialEssentialView mSocialEssentialView;

    /**
     * Passed to every event view on bind; it starts true until toggleSpotDetail changes it.
     */
    private boolean mIsShowDetail = true;

    /**
     * Ads show only when the plan is not the user's own, is not marked ad-free, the screen is
     * online, and the app type is "global", compared case-insensitively.
     */
    public boolean canShowAdMob() {
        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
        return !mActivity.isMyPlan() && !mActivity.planInfo.isNoAd() && mActivity.isOnlineMode && appType.equals("global");
    }

    /**
     * Only records the flag; event rows already on screen keep their old state until they are
     * bound again.
     */
    public void toggleSpotDetail(boolean isVisible) {
        mIsShowDetail = isVisible;
    }

    public PlanDetailAdapter(PlanDetailActivity activity) {
        mActivity = activity;

        // The extra-plans list gets 40dp of top padding, keeps its left and right padding, and has
        // its bottom padding set to 0.
        int paddingTopOfPlanListView = Utils.getPixelFormDp(activity, 40);

        mHorizontalPlanListView = new HorizontalPlanListView(mActivity);
        mHorizontalPlanListView.setPadding(mHorizontalPlanListView.getPaddingLeft(), paddingTopOfPlanListView, mHorizontalPlanListView.getPaddingRight(), 0);

        mSocialEssentialView = new SocialEssentialView(mActivity);
    }

    // View types: 0 overview, 1 day, 2 event, 3 post, 4 extra plans, 5 comments, 6 space, 7 sponsor banner, 8 AdMob
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == 0) {
            v = new PlanDetailOverView(mActivity);
        } else if (viewType == 7) {
            v = new SponsorBannerView(mActivity, mActivity.planInfo.getSponsorBanner());
        } else if (viewType == 8) {
            v = new AdMobBannerView(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        } else if (viewType == 1) {
            v = new PlanDetailItemDateView(mActivity);
        } else if (viewType == 2) {
            v = new PlanDetailItemEventView(mActivity);
        } else if (viewType == 3) {
            // Post rows are inflated from a layout whose view_post child is the PostItemView, and
            // binding finds that child by id.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item_for_plan, parent, false);
        } else if (viewType == 4) {
            v = mHorizontalPlanListView;
        } else if (viewType == 5) {
            v = mSocialEssentialView;
        } else if (viewType == 6) {
            // A 43dp tall spacer with full width (-1 is MATCH_PARENT); resetList adds it last when
            // the plan has a commerce node.
            int spaceSize = Utils.getPixelFormDp(mActivity, 43);
            LinearLayout tempView = new LinearLayout(mActivity);
            tempView.setLayoutParams(new AbsListView.LayoutParams(-1, spaceSize));
            v = tempView;
        }
        // Weak references let recycle() reach every view created here without keeping views alive
        // once the list drops them.
        mRecycleList.add(new WeakReference<View>(v));
        return new PlanDetailViewHolder(v);
    }

    private List<WeakReference<View>> mRecycleList = new ArrayList<>();

    /**
     * Passes each view that has not been garbage collected to Utils.recursiveRecycle; a reference
     * that has been cleared returns null from get().
     */
    public void recycle() {
        for (WeakReference<View> ref : mRecycleList) {
            Utils.recursiveRecycle(ref.get());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // checkLastView stays true unless the row is before the last two and the next row is
            // an event or a post. For example, with 10 rows, row 5 followed by an event gives
            // false, while row 8 always gives true.
            boolean checkLastView = true;

            if (position < (getItemCount() - 2)) {
                int nextIndex = position + 1;
                if (nextIndex < getItemCount()) {
                    if (getItemViewType(nextIndex) == 2
                        || getItemViewType(nextIndex) == 3) {
                        checkLastView = false;
                    }
                } else {
                    checkLastView = false;
                }
            }


            PlanDetailViewHolder viewHolder = (PlanDetailViewHolder) holder;

            PlanListItem infoObj = mInfoList.get(position);
            int infoType = getItemViewType(position);
            if (infoType == 0) {
                PlanDetailOverView view = (PlanDetailOverView) viewHolder.view;
                PlanInfo.BasicInfo basic = (PlanInfo.BasicInfo) infoObj.object;
                view.setData(basic);
            } else if (infoType == 7) {

            } else if (infoType == 8) {
                AdMobBannerView adMobBannerView = (AdMobBannerView) viewHolder.view;
                adMobBannerView.init();
            } else if (infoType == 1) {
                PlanDetailItemDateView view = (PlanDetailItemDateView) viewHolder.view;
                // Day rows show the day number and its date string, and are marked as last when no
                // event or post follows.
                DayInfo info = (DayInfo) infoObj.object;
                view.setData(info.getDay(), info.getStrDate());
                view.setIsLastView(checkLastView);
            } else if (infoType == 2) {
                PlanDetailItemEventView view = (PlanDetailItemEventView) viewHolder.view;
                EventInfo info = (EventInfo) infoObj.object;
                // The detail toggle is reapplied on every bind, so a recycled event view matches
                // the current setting.
                view.setDetailVisible(mIsShowDetail);
                view.setData(info);
                view.setIsLastView(checkLastView);
                // The listener is replaced on each bind and captures this row's info. Clicks are
                // ignored in edit mode.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.isEditMode) {
                            return;
                        }

                        Intent intent = new Intent();
                        // onOffType is 1 when online and 2 otherwise, the same value post views
                        // get through init.
                        intent.putExtra("onOffType", mActivity.isOnlineMode ? 1 : 2);
                        if (info instanceof SpotInfo) {
                            intent.setClass(mActivity, SpotDetailActivity.class);
                            // A spot with no id is sent as its full event JSON. A spot with an id
                            // is sent by id, after the plan's hotel check-in and check-out are set
                            // for that spot's day.
                            if (info.getId() == null || info.getId().equals("")) {
                                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
                                intent.putExtra("jsonEvent", info.getEventNode().toString());
                            } else {
                                mActivity.planInfo.setHotelCheckinCheckOutForPlan(info.getDay());
                                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
                                intent.putExtra("spotId", info.getId());
                            }
                        } else if (info instanceof UserTransInfo) {
                            intent.setClass(mActivity, TransitActivity.class);
                            intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_MANUAL);
                            intent.putExtra("jsonManualTrans", info.getTransNode().toString());
                        } else if (info instanceof GoogleTransInfo) {
                            // Finds the clicked transit event by identity in the daily lists, then
                            // the nearest spot before and after it on the same day. For example,
                            // with events [Spot A, this transit, manual transit, Spot B], start is
                            // A and end is B.
                            DayInfo findDayInfo = null;
                            EventInfo startSpotInfo = null, endSpotInfo = null;
                            for (DayInfo tempDayInfo : mActivity.getDailyInfoList()) {
                                if (tempDayInfo.getEventInfoList() == null) {
                                    continue;
                                }
                                int eventCnt = tempDayInfo.getEventInfoList().size();
                                for (int i = 0; i < eventCnt; i++) {
                                    EventInfo tempEventInfo = tempDayInfo.getEventInfoList().get(i);
                                    if (tempEventInfo == info) {

                                        // Each event seen is assigned while walking back; if no
                                        // spot is found, startSpotInfo ends as the day's first
                                        // event, or stays null when the transit is first.
                                        int j = i - 1;
                                        while (j >= 0) {
                                            startSpotInfo = tempDayInfo.getEventInfoList().get(j--);
                                            if (startSpotInfo instanceof SpotInfo) {
                                                break;
                                            }
                                        }

                                        // Walks forward the same way; without a spot, endSpotInfo
                                        // ends as the day's last event, or stays null when the
                                        // transit is last.
                                        j = i + 1;
                                        while (j < eventCnt) {
                                            endSpotInfo = tempDayInfo.getEventInfoList().get(j++);
                                            if (endSpotInfo instanceof SpotInfo) {
                                                break;
                                            }
                                        }
                                        findDayInfo = tempDayInfo;
                                    }
                                }
                            }

                            intent.setClass(mActivity, TransitActivity.class);
                            intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_AUTO);
                            intent.putExtra("jsonRoute", info.getJsonRoute().toString());

                            // The transit screen opens only when both neighbours are SpotInfo; in
                            // any other case the click returns without starting an activity.
                            if (startSpotInfo == null) {
                                return;
                            } else if (startSpotInfo instanceof SpotInfo) {
                                if (endSpotInfo == null) {
                                    return;
                                } else if (endSpotInfo instanceof SpotInfo) {
                                    intent.putExtra("jsonStartEvent", startSpotInfo.getEventNode().toString());
                                    intent.putExtra("jsonEndEvent", endSpotInfo.getEventNode().toString());
                                    // idx is the start spot's index among that day's spots, taken
                                    // from the DayInfo where the transit was found.
                                    intent.putExtra("idx", findDayInfo.getSpotInfoIndex((SpotInfo) startSpotInfo));
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        mActivity.startActivity(intent);
                    }
                });


                // In edit mode the add-post label depends on isTourAfter: plan_add_post when true,
                // plan_add_post2 otherwise.
                if (mActivity.isEditMode) {
                    if (mActivity.planInfo.getBasicInfo().isTourAfter()) {
                        TextView postBtnTxt = (TextView)view.findViewById(R.id.tv_add_post);
                        postBtnTxt.setText(R.string.plan_add_post);
                    } else {
                        TextView postBtnTxt = (TextView)view.findViewById(R.id.tv_add_post);
                        postBtnTxt.setText(R.string.plan_add_post2);
                    }
                }
            } else if (infoType == 3) {
                PostInfo info = (PostInfo) infoObj.object;

                PostItemView view = (PostItemView) viewHolder.view.findViewById(R.id.view_post);
                view.init(mActivity, mActivity.isOnlineMode ? 1 : 2);
                view.setCanGoToDetail(mActivity.isOnlineMode);
                Utils.getScreenSize(mActivity);

                View addPost = viewHolder.view.findViewById(R.id.btn_add_post);

                // In edit mode the add-post button shows only on the last post of a run, and is
                // hidden when the next row is also a post. On the last row of the whole list it is
                // shown.
                if (mActivity.isEditMode) {
                    String planId = mActivity.planInfo.getBasicInfo().getPlanId();
                    int day = info.getEventInfo().getDay();
                    int time = info.getEventInfo().getTime();
                    // Edit mode gives the post view a delete command built from the post node, the
                    // plan id, and the owning event's day and time. View mode passes 0 instead.
                    view.setEditMode(PostItemView.getPostDeleteCommend(info.mPostNode, planId, day, time));

                    if (position < mInfoList.size() - 1) {
                        if (mInfoList.get(position + 1).type == 3) {
                            addPost.setVisibility(View.GONE);
                        } else {
                            addPost.setVisibility(View.VISIBLE);
                        }
                    } else {
                        addPost.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setEditMode(0);
                    addPost.setVisibility(View.GONE);
                }

                view.setHasHeader(false);

                // Set only when online. On click it walks back from the position captured at bind
                // time to the nearest event row, stopping before row 0, and asks the activity to
                // add a post to that event.
                if (mActivity.isOnlineMode) {
                    addPost.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlanListItem tempInfo = null;
                            for(int i = position; i > 0; --i) {
                                tempInfo = mInfoList.get(i);
                                if (tempInfo.type == 2) {
                                    break;
                                }
                            }
                            if (tempInfo != null &&  tempInfo.type == 2) {
                                mActivity.onAddPost((EventInfo) tempInfo.object);
                            }
                        }
                    });
                }

                // The second argument is passed as false, and the post header is already turned
                // off above.
                view.setPostInfo(info, false);

                if (mActivity.isEditMode) {
                    if (mActivity.planInfo.getBasicInfo().isTourAfter()) {
                        TextView postBtnTxt = (TextView)viewHolder.view.findViewById(R.id.tv_add_post);
                        postBtnTxt.setText(R.string.plan_add_post);
                    } else {
                        TextView postBtnTxt = (TextView)viewHolder.view.findViewById(R.id.tv_add_post);
                        postBtnTxt.setText(R.string.plan_add_post2);
                    }
                }


            } else if (infoType == 4) {
                HorizontalPlanListView horizontalPlanListView = (HorizontalPlanListView) viewHolder.view;
                // The payload is the recommended-plans ArrayNode, titled with the plan_extra_plans
                // string.
                ArrayNode node = (ArrayNode) infoObj.object;

                horizontalPlanListView.setData(node, mActivity.getResources().getString(R.string.plan_extra_plans));
            } else if (infoType == 5) {
                // Comment rows carry an Object[] holding the comment overview at index 0 and its
                // replies list at index 1.
                Object[] temp = (Object[]) infoObj.object;
                SocialHelper.SocialCommentOverview socialCommentOverview = (SocialHelper.SocialCommentOverview) temp[0];
                List socialCommentOverviewReplies = (List) temp[1];

                SocialEssentialView view = (SocialEssentialView) viewHolder.view;
                view.setData(socialCommentOverview, socialCommentOverviewReplies);
            } else if (infoType == 6) {

            } else {
                // Any type outside 0 to 8 fails here, and the catch below rethrows it with the
                // plan id.
                throw new RuntimeException("Not supported view type!!!");
            }

            int nextType = getNextItemViewType(position);

            // The add-spot button closes each event's block. It shows after an event or post not
            // followed by a post, and after a day header not followed by an event (an empty day).
            // For day, event, post, post, event, day, it shows only on the second post and on the
            // second event.
            if ((infoType == 2 && nextType != 3)
                || (infoType == 3 && nextType != 3)
                || (infoType == 1 && nextType != 2)) {
                setAddSpotBtns(viewHolder.view, true, infoObj);
            } else {
                setAddSpotBtns(viewHolder.view, false, infoObj);
            }
        } catch (Exception e) {
            // Every bind failure is rethrown with the plan id added to the message, and the
            // original exception kept as the cause.
            throw new RuntimeException("PLAN_ID : " + mActivity.planInfo.getPlanId() + ", message : " + e.getMessage(), e);
        }
    }

    /**
     * Returns the row itself when it holds a SpotInfo, or when it or its payload is null.
     * Otherwise it returns the nearest earlier spot row. If the row is not in the list (indexOf
     * gives -1), no earlier spot exists, or an exception is thrown, the input row is returned.
     */
    private PlanListItem getSpotInfoForLinkSpots(PlanListItem infoObj) {
        try {
            if (infoObj == null || infoObj.object == null || infoObj.object instanceof SpotInfo) {
                return infoObj;
            }

            int idx = mInfoList.indexOf(infoObj);
            for(int i = idx - 1; i >= 0; --i) {
                PlanListItem temp = mInfoList.get(i);
                if (temp == null || temp.object == null || !(temp.object instanceof SpotInfo)) {
                    continue;
                } else {
                    return temp;
                }
            }
        } catch (Exception e) {

        }

        return infoObj;
    }

    /**
     * Scans from the end for the last event row of the given day and returns its spot location. If
     * that event is not a SpotInfo the cast throws, and the catch returns null, as it also does
     * when the day has no events.
     */
    private LatLng getLastEventLatLngOfDay(int day) {
        try {
            for (int i = mInfoList.size() - 1; i >= 0; --i) {
                PlanListItem temp = mInfoList.get(i);
                if (temp.dayInfo.getDay() == day && temp.type == 2) {
                    return ((SpotInfo) temp.object).getLocation();
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Shows the add-spot button only in edit mode when isVisible is true, and hides it in every
     * other case.
     */
    private void setAddSpotBtns(View parentView, boolean isVisible, final PlanListItem infoObj) {
        View view = parentView.findViewById(R.id.view_add_spot);
        // Rows whose layout has no view_add_spot, such as overview or banner rows, are left
        // untouched.
        if (view == null) {
            return;
        }

        if(!mActivity.isEditMode || !isVisible) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        // The day is stored as the view's tag and read back on click.
        view.setTag(infoObj.dayInfo.getDay());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = (int) v.getTag();
                mActivity.planInfo.setHotelCheckinCheckOutForPlan(day);

                // The search point and the linked spot are computed at click time from the current
                // mInfoList, not when the row was bound.
                LatLng pointForSearch = getLastEventLatLngOfDay(day);
                PlanListItem spotPlanListItem = getSpotInfoForLinkSpots(infoObj);

                mActivity.onAddSpot(day, pointForSearch, spotPlanListItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mInfoList.get(position).type;
    }

    /**
     * Returns -1 for the last row, so any rule above that looks for a following post or event
     * treats the end of the list as neither.
     */
    public int getNextItemViewType(int position) {
        if (mInfoList.size() <= (position + 1)) {
            return -1;
        } else {
            return mInfoList.get(position + 1).type;
        }
    }

    /**
     * Returns null for positions past the end; a negative position still throws from
     * ArrayList.get.
     */
    @Override
    public PlanListItem getItem(int position) {
        if (position < mInfoList.size()) {
            return mInfoList.get(position);
        }

        return null;
    }

    /**
     * Builds rows in this order: overview, optional sponsor banner, then for each day a header,
     * each event followed by its posts, and an optional AdMob row. After all days come the
     * comments, the extra plans and the spacer, each optional.
     */
    public void resetList() {
        mInfoList.clear();

        DayInfo tempDay = null;

        PlanInfo.BasicInfo basicInfo = mActivity.planInfo.getBasicInfo();
        ArrayList<DayInfo> daysInfo = mActivity.planInfo.getDayList();
        ArrayList<EventInfo> eventsInfo = null;
        ArrayList<PostInfo> postsInfo = null;

        // The plan needs at least one day here, because the overview and sponsor rows are tied to
        // the first day.
        mInfoList.add(new PlanListItem(0, basicInfo, daysInfo.get(0)));

        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();
        if (mActivity.planInfo.hasSponsorBanner() && mActivity.isOnlineMode && appType.equals("global")) {
            mInfoList.add(new PlanListItem(7
                    , mActivity.planInfo.getSponsorBanner(), daysInfo.get(0)));
        }
        for (int i = 0; i < daysInfo.size(); ++i) {
            tempDay = daysInfo.get(i);
            mInfoList.add(new PlanListItem(1, tempDay, tempDay));

            // Each day's event list is read without a null check here, while an event's post list
            // may be null.
            eventsInfo = tempDay.getEventInfoList();
            for (int j = 0; j < eventsInfo.size(); ++j) {
                EventInfo event = eventsInfo.get(j);
                mInfoList.add(new PlanListItem(2, event, tempDay));

                postsInfo = event.getPostInfoList();
                if (postsInfo != null) {
                    for (int k = 0; k < postsInfo.size(); ++k) {
                        PostInfo post = postsInfo.get(k);

                        mInfoList.add(new PlanListItem(3, post, tempDay));
                    }
                }
            }

            // canShowAdMob is evaluated once per day, giving one ad row at the end of every day.
            if (canShowAdMob()) {
                mInfoList.add(new PlanListItem(8, tempDay, tempDay));
            }
        }

        // The trailing rows are tied to the last day in the loop.
        if (mActivity.socialComment != null) {
            mInfoList.add(new PlanListItem(5, mActivity.socialComment, tempDay));
        }

        if (mActivity.recommendPlans != null && mActivity.recommendPlans.size() > 0) {
            mInfoList.add(new PlanListItem(4, mActivity.recommendPlans, tempDay));
        }

        if (mActivity.planInfo.getBasicInfo().getCommerceNode() != null) {
            // The spacer takes a fresh Object as its payload because binding type 6 reads nothing
            // from it.
            mInfoList.add(new PlanListItem(6, new Object(), tempDay));
        }
    }

    /**
     * Both listeners go to the single shared views created in the constructor, so they apply to
     * whichever row shows them.
     */
    public void setListener(DefaultEventListener<Void> horizontalPlansListener, DefaultEventListener<Integer> socialCommentsListener) {
        mHorizontalPlanListView.setMoreClickListener(horizontalPlansListener);
        mSocialEssentialView.setMoreClickListener(socialCommentsListener);
    }

    public class PlanDetailViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public PlanDetailViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}
