/*
 * Shows one travel plan and sends each user action on it to a server request, another screen or
 * the transaction helper. onCreate reads the plan id, the online flag and the edit flag from the
 * intent. loadPlan then fetches the plan, or reads the stored copy when offline, and setPlan
 * rebuilds planInfo and redraws PlanInfoView. After an online load, the view count, recommended
 * plans and social comments are requested, and each result that arrives triggers another redraw.
 * Helper edits and cover uploads end in a full reload, while like, bookmark, publish and share
 * patch planInfo in place. Sub-screens report back through onActivityResult, where adding a spot
 * chains two pickers and parks the first result in mPickedSpot.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.datePicker.DatePickerUtil;
import com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.activities.BudgetActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanEditContentActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanInfoView;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.plan.transaction.PlanTransactionHelper;
import com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.ViewerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.toast.CommonToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One plan: its days, events and posts, from the server or, offline, from its download. The owner
 * edits it here in edit mode; others like, bookmark, copy, share, download or report it.
 */
public class PlanDetailActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult switches on. REQUEST_PICK_SPOT and REQUEST_PICK_TIME
     * form one two-step flow for adding a spot; each of the others starts a single edit.
     */
    private static final int REQUEST_PICK_SPOT = 101;
    private static final int REQUEST_PICK_TIME = 102;
    private static final int REQUEST_ADD_POST = 103;
    private static final int REQUEST_PLAN_IMAGE = 104;
    private static final int REQUEST_MOVE_EVENT = 105;
    /**
     * Number of comments asked of SocialHelper for the preview that the plan view shows.
     */
    private static final int COMMENT_PREVIEW_COUNT = 5;
    /**
     * These ids are both the keys of the popup's SparseArray in showMenu and the cases of onMenu.
     * MENU_DONE is never put in the popup; it only comes from the edit-mode action-bar button.
     */
    private static final int MENU_LIKE = 0, MENU_BOOKMARK = 1, MENU_SCRAP = 2, MENU_DOWNLOAD = 3, MENU_MAP = 4,
            MENU_BUDGET = 5, MENU_REPORT = 6, MENU_EDIT = 7, MENU_PUBLISH = 8, MENU_PUBLISH_REVENUE = 9,
            MENU_BASIC_INFO = 10, MENU_CONTENT = 11, MENU_COVER = 12, MENU_DONE = 13, MENU_MORE_PLANS = 14;

    /**
     * Replaced on every load by setPlan and null until the first load finishes, which isMyPlan
     * guards against; the plan views read it directly.
     */
    public PlanInfo planInfo;
    public boolean isOnlineMode = true;
    public boolean isEditMode = false;
    /**
     * Null until loadRecommendPlans succeeds; the plan view picks it up when selected() redraws.
     */
    public ArrayNode recommendPlans;
    /**
     * Set by loadSocialComments: element 0 is the SocialCommentOverview and element 1 the list of
     * comments. It stays null when the plan has no post ids.
     */
    public Object[] socialComment;

    private String mPlanId;
    private PlanInfoView mPlanInfoView;
    private VisibleLayoutController mVisibleLayoutController;
    private PlanTransactionHelper mTransactionHelper;
    private WishBeenDefaultActionBar mActionBar;
    /**
     * Result of the spot map, kept until the time picker returns so both can be merged into one
     * spot request, then cleared.
     */
    private Intent mPickedSpot;
    /**
     * Non-null only while the service is bound, which happens only online; the download menu item
     * does nothing while it is null.
     */
    private PlanDownloadService mDownloadService;
    /**
     * Lets countView send a single view count even though loadPlan reruns after every edit.
     */
    private boolean mIsViewCounted;

    /**
     * Bound in onCreate and unbound in onDestroy under the same isOnlineMode check, so an offline
     * screen never uses this connection.
     */
    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service handing out its LocalBinder, which only works when
            // the service runs in this process.
            mDownloadService = ((PlanDownloadService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPlanId = intent.getStringExtra("planId");
        // onOffType 2 means offline. A value of 1, a missing extra (default 1) or any other value
        // means online. BudgetActivity and scrap use the same encoding.
        isOnlineMode = intent.getIntExtra("onOffType", 1) != 2;
        isEditMode = intent.getBooleanExtra("isEdit", false);

        setContentView(R.layout.wrapper_default);
        mActionBar = setDefaultTopActionBar(true);
        mActionBar.showLeftBackBtn();
        mVisibleLayoutController = new VisibleLayoutController();
        // Registers the top bar with the controller, which setTopItem later uses through scrollUp
        // to show it again.
        mVisibleLayoutController.addVisibleLayout(getTopActionBar());

        // Every helper edit ends here. On success the plan's current raw node is broadcast as an
        // update and the whole plan is reloaded, and setPlan hides the loading view. On failure
        // only the loading view that the caller showed is hidden.
        mTransactionHelper = new PlanTransactionHelper(this, new PlanTransactionHelper.PlanTransactionListener() {
            @Override
            public void onCompleted() {
                BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, planInfo.mPlanNode, BroadcastHandler.CRUDCommand.UPDATE);
                loadPlan();
            }

            @Override
            public void onFailed() {
                hideLoadingView();
            }
        });
        if (isOnlineMode) bindService(new Intent(this, PlanDownloadService.class), mDownloadConnection, Context.BIND_AUTO_CREATE);
        loadPlan();
    }

    @Override
    public void onDestroy() {
        // Must match the bind condition in onCreate: unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (isOnlineMode) unbindService(mDownloadConnection);
        super.onDestroy();
    }

    // ------------------------------------------------------------ loading

    private void loadPlan() {
        // Hidden again by setPlan or by the request's success callback.
        showLoadingView();
        if (!isOnlineMode) {
            // Offline mode can only show the plan saved by an earlier download; if it is missing,
            // the dialog closes the screen.
            JsonNode plan = WishBeenUtils.getStoredPlan(mPlanId);
            if (plan == null) {
                dialogs.showSimpleDialog(R.string.plan_data_error_retry_download, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                return;
            }
            setPlan(plan);
            return;
        }
        // Like every request here, parameters are keyed by the requester's UUID constants.
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.Detail.PARAM_ID, mPlanId);
        new PlanRequester.Detail(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                // setPlan must run first: on the first load it creates mPlanInfoView, which the
                // three follow-up loaders redraw, and it sets the planInfo that loadSocialComments
                // reads.
                setPlan(response.nodeData);
                countView();
                loadRecommendPlans();
                loadSocialComments();
            }
        });
    }

    private void setPlan(JsonNode nodePlan) {
        // Each load builds a fresh PlanInfo and hands it to the transaction helper, so later edits
        // start from the newest data.
        planInfo = PlanInfo.setCurrentPlanInfo(new PlanInfo(nodePlan, isOnlineMode));
        mTransactionHelper.setPlanInfo(planInfo);
        // This check comes after planInfo is set because isMyPlan reads it. A screen opened with
        // isEdit for someone else's plan falls back to viewing. Example: scrap opens its copy with
        // isEdit true, and edit mode survives only if the logged-in id equals the copy's user id.
        if (isEditMode && !isMyPlan()) isEditMode = false;
        setActionBar();
        // The view is created and added to the layout only on the first load; later loads just
        // refresh it through selected().
        if (mPlanInfoView == null) {
            mPlanInfoView = new PlanInfoView(this);
            ((ViewGroup) findViewById(R.id.layout_view_holder)).addView(mPlanInfoView);
            mPlanInfoView.initSwipeCloseLayout();
            // The first listener opens the list of more plans. The second ignores the index and
            // opens the full comment list with all of the plan's FbPostIds as JSON text.
            mPlanInfoView.setListener(new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    openMorePlans();
                }
            }, new DefaultEventListener<Integer>() {
                @Override
                public void onEvent(Integer index) {
                    Intent intent = new Intent(PlanDetailActivity.this, SocialCommentListActivity.class);
                    intent.putExtra(SocialCommentListActivity.KEY_SOCIAL_IDS, planInfo.getBasicInfo().getFbPostIds().toString());
                    startActivity(intent);
                }
            });
        }
        // Redraws the view from the activity's current planInfo, edit mode and extras; the
        // asynchronous loaders call it again when their data arrives.
        mPlanInfoView.selected();
        hideLoadingView();
    }

    /**
     * Counts a view of the plan once per screen, after it is shown.
     */
    private void countView() {
        if (mIsViewCounted) return;
        mIsViewCounted = true;
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(ViewerRequester.Viewer.PARAM_C_TYPE, "plan");
        params.put(ViewerRequester.Viewer.PARAM_C_ID, mPlanId);
        new ViewerRequester.Viewer(this, params).req();
    }

    /**
     * Asks for ten plans excluding this one; they appear once selected() redraws the view.
     */
    private void loadRecommendPlans() {
        PlanParam param = new PlanParam();
        param.setRemovePlanId(mPlanId);
        param.setPerPage(10);
        new PlanRequester.List(this, param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                recommendPlans = (ArrayNode) response.nodeData.path("plans");
                mPlanInfoView.selected();
            }
        });
    }

    private void loadSocialComments() {
        ArrayNode postIds = planInfo.getBasicInfo().getFbPostIds();
        // With no post ids nothing is requested and socialComment stays null.
        if (postIds == null || postIds.size() == 0) return;
        new SocialHelper(this).requestData(postIds, COMMENT_PREVIEW_COUNT, new SocialHelper.OnOneTimeLoadFinishedListener() {
            @Override
            public void onLoad(SocialHelper.SocialCommentOverview overview, List<SocialHelper.SocialComment> comments) {
                socialComment = new Object[]{overview, comments};
                mPlanInfoView.selected();
            }
        });
    }

    // ------------------------------------------------------------ what the plan's views ask

    public List<DayInfo> getDailyInfoList() {
        return planInfo.getDayList();
    }

    public VisibleLayoutController getVisibleLayoutController() {
        return mVisibleLayoutController;
    }

    public boolean isMyPlan() {
        // False before the first load and when logged out; otherwise it compares the logged-in
        // user's id with the plan owner's id.
        return planInfo != null && User.getInstance().isLogined()
                && User.getInstance().getId().equals(planInfo.getBasicInfo().getUserId());
    }

    /**
     * Brings row pos to the top of the list and shows the top bar; the offset is not used.
     */
    public void setTopItem(int offset, int pos) {
        mPlanInfoView.setTopView(pos);
        mVisibleLayoutController.scrollUp();
    }

    /**
     * Picks a spot on the map for the day, near the day's last spot, then a time for it.
     */
    public void onAddSpot(int day, LatLng point, PlanListItem item) {
        SpotParam param = new SpotParam();
        // With no point, no location is set on the search; otherwise the point is passed with
        // 10000 as given.
        if (point != null) param.setLatLng(point, 10000);
        // When the anchor row is a spot, the search is linked to that spot's id for one day.
        if (item != null && item.object instanceof SpotInfo) {
            SpotInfo spot = (SpotInfo) item.object;
            param.setLinkWithSpotIdForOneDay(spot.getId());
        }
        Intent intent = new Intent(this, SpotMapActivity.class);
        intent.putExtra("screen_type", PlanDetailActivity.class);
        // onActivityResult reads selectedDay back from the map's result and falls back to day 1 if
        // it is absent.
        intent.putExtra("selectedDay", day);
        intent.putExtra("param", param);
        startActivityForResult(intent, REQUEST_PICK_SPOT);
    }

    public void onAddPost(EventInfo eventInfo) {
        Intent intent = new Intent(this, PlanPostRegActivity.class);
        intent.putExtra("planName", planInfo.getBasicInfo().getPlanTitle());
        intent.putExtra("day", eventInfo.getDay());
        intent.putExtra("time", eventInfo.getTime());
        intent.putExtra("duration", eventInfo.getDuration());
        // The plan_cur_day format filled with the event's day; for example, day 3 fills the
        // format's argument with 3.
        intent.putExtra("strDuration", String.format(getString(R.string.plan_cur_day), eventInfo.getDay()));
        // Only a spot with a non-empty id sends its JSON; other events and unsaved spots send just
        // day, time and duration.
        if (eventInfo instanceof SpotInfo && eventInfo.getId() != null && !eventInfo.getId().isEmpty()) {
            intent.putExtra("jsonSpot", eventInfo.getEventNode().toString());
        }
        startActivityForResult(intent, REQUEST_ADD_POST);
    }

    public void onDeletePost(final String postId) {
        // Deletion runs only after confirmation; the helper's listener then either reloads the
        // plan or hides the loading view.
        dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                showLoadingView();
                mTransactionHelper.deletePostInfo(postId);
            }
        });
    }

    public void onPurgePost(String postId) {
        // A purge goes through the same confirmation and deletion as onDeletePost.
        onDeletePost(postId);
    }

    // ------------------------------------------------------------ action bar and its menu

    private void setActionBar() {
        mActionBar.showTitle(planInfo.getBasicInfo().getPlanTitle());
        // In edit mode the right button finishes editing and the second button opens the edit
        // menu. In view mode the right button opens the menu and, online only, the second button
        // shares.
        if (isEditMode) {
            mActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenu(MENU_DONE);
                }
            });
            mActionBar.showRightBtn2(R.drawable.ico_top_more_00, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
            return;
        }
        mActionBar.showRightBtn(R.drawable.ico_top_more_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        if (isOnlineMode) {
            // The share icon changes once an influencer share is recorded; sharePlan calls
            // setActionBar after recording one so the icon switches.
            mActionBar.showRightBtn2(planInfo.didShareByInfluencer() ? R.drawable.ico_top_share_01 : R.drawable.ico_top_share_00, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePlan();
                }
            });
        }
    }

    private void showMenu(View anchor) {
        SparseArray<String> menus = new SparseArray<>();
        PlanInfo.BasicInfo basic = planInfo.getBasicInfo();
        // There are three separate menu sets. Edit mode gets basic info, content and cover. Online
        // viewing gets the social and navigation items plus either the owner items or report.
        // Offline viewing gets only map and budget.
        if (isEditMode) {
            menus.put(MENU_BASIC_INFO, getString(R.string.title_travel_basic_info));
            menus.put(MENU_CONTENT, getString(R.string.plan_menu_content));
            menus.put(MENU_COVER, getString(R.string.plan_menu_cover));
        } else if (isOnlineMode) {
            // Like and bookmark labels name what a tap will do: unlike or remove bookmark when
            // already set.
            menus.put(MENU_LIKE, getString(basic.isAlreadyRecommended ? R.string.plan_menu_unlike : R.string.social_like));
            menus.put(MENU_BOOKMARK, getString(basic.isAlreadyBookmarked ? R.string.plan_menu_remove_bookmark : R.string.bookmark));
            menus.put(MENU_SCRAP, getString(R.string.plan_menu_scrap));
            menus.put(MENU_DOWNLOAD, getString(R.string.download));
            menus.put(MENU_MAP, getString(R.string.plan_menu_map));
            menus.put(MENU_BUDGET, getString(R.string.title_budget));
            menus.put(MENU_MORE_PLANS, getString(R.string.plan_extra_plans));
            if (isMyPlan()) {
                menus.put(MENU_EDIT, getString(R.string.post_menu_modify));
                // The label offers the opposite of the current state, so a public plan offers
                // private.
                menus.put(MENU_PUBLISH, getString(basic.isPublish() ? R.string.txt_private : R.string.txt_public));
                // Only travel writers get the revenue item, labeled by planInfo from its current
                // state.
                if (User.getInstance().isTravelWriter()) {
                    menus.put(MENU_PUBLISH_REVENUE, planInfo.getPublishForRevenueButtonText(this));
                }
            } else {
                menus.put(MENU_REPORT, getString(R.string.report));
            }
        } else {
            menus.put(MENU_MAP, getString(R.string.plan_menu_map));
            menus.put(MENU_BUDGET, getString(R.string.title_budget));
        }
        MenuPopupWindow popup = new MenuPopupWindow(this);
        popup.setMenus(menus);
        popup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer menu) {
                onMenu(menu);
            }
        });
        popup.show(anchor);
    }

    private void onMenu(int menu) {
        PlanInfo.BasicInfo basic = planInfo.getBasicInfo();
        Intent intent;
        switch (menu) {
            case MENU_LIKE:
                // Each social action runs only when checkLogin returns true.
                if (WishBeenUtils.checkLogin(this)) like();
                break;
            case MENU_BOOKMARK:
                if (WishBeenUtils.checkLogin(this)) bookmark();
                break;
            case MENU_SCRAP:
                if (WishBeenUtils.checkLogin(this)) scrap();
                break;
            case MENU_DOWNLOAD:
                // Does nothing until the download service connection is established.
                if (mDownloadService != null) mDownloadService.download(mPlanId);
                break;
            case MENU_MAP:
                intent = new Intent(this, MapActivity.class);
                intent.putExtra("screen_type", MapActivity.Type.PLAN);
                // Concatenates every day's events array, in day order, into one array for the map
                // screen; the cast requires each day's event node to be an array.
                ArrayNode events = JsonUtils.createArrayNode();
                for (DayInfo day : getDailyInfoList()) events.addAll((ArrayNode) day.getEventNode());
                intent.putExtra("jsonEvents", events.toString());
                startActivity(intent);
                break;
            case MENU_BUDGET:
                intent = new Intent(this, BudgetActivity.class);
                intent.putExtra("planId", mPlanId);
                // Same encoding as onCreate: 1 for online, 2 for offline.
                intent.putExtra("onOffType", isOnlineMode ? 1 : 2);
                startActivity(intent);
                break;
            case MENU_MORE_PLANS:
                openMorePlans();
                break;
            case MENU_REPORT:
                intent = new Intent(this, ReportActivity.class);
                intent.putExtra(ReportActivity.REPORT_CATEGORY, ReportActivity.REPORT_CATEGORY_PLAN);
                intent.putExtra(ReportActivity.CONTENT_ID, mPlanId);
                startActivity(intent);
                break;
            case MENU_EDIT:
                // Switching edit mode on or off changes only local state; the action bar and view
                // redraw without a reload. MENU_EDIT is offered only when isMyPlan held.
                isEditMode = true;
                setActionBar();
                mPlanInfoView.selected();
                break;
            case MENU_DONE:
                isEditMode = false;
                setActionBar();
                mPlanInfoView.selected();
                break;
            case MENU_PUBLISH:
                // Requests the opposite of the current publish flag.
                publish(!basic.isPublish());
                break;
            case MENU_PUBLISH_REVENUE:
                publishForRevenue();
                break;
            case MENU_BASIC_INFO:
                // Prefills the form with the current basic info; its result goes to
                // updatePlanBasicInfo in onActivityResult.
                intent = new Intent(this, PlanBasicInfoModActivity.class);
                intent.putExtra(PlanBasicInfoModActivity.PARAM_NAME, basic.getPlanTitle());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_THEMES, basic.getTags().toString());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_TRAVEL_START_DATE, basic.getStartDate());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_DURATION, basic.getMaxDay());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_IS_TOUR_AFTER, basic.isTourAfter());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_NUMBER_OF_PEOPLE, basic.getPerson());
                intent.putExtra(PlanBasicInfoModActivity.PARAM_IS_PUBLIC, basic.isPublish());
                startActivityForResult(intent, com.ixrilin.wishbeen.common.common.constants.Constants.ACTIVITY_REQUEST_CD_EDIT_BASIC_INFO);
                break;
            case MENU_CONTENT:
                intent = new Intent(this, PlanEditContentActivity.class);
                intent.putExtra(PlanEditContentActivity.KEY_MESSAGE, basic.getPlanAMessage());
                intent.putExtra(PlanEditContentActivity.KEY_DESCRIPTION, basic.getPlanScript());
                startActivityForResult(intent, com.ixrilin.wishbeen.common.common.constants.Constants.ACTIVITY_REQUEST_CD_EDIT_CONTENT);
                break;
            case MENU_COVER:
                intent = new Intent(this, ImageGalleryActivity.class);
                // Single-image pick; the result arrives as REQUEST_PLAN_IMAGE and goes to
                // uploadPlanImage.
                intent.putExtra("screen_type", getClass());
                intent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
                startActivityForResult(intent, REQUEST_PLAN_IMAGE);
                break;
        }
    }

    private void openMorePlans() {
        // Same exclusion as loadRecommendPlans, plus a list title. Reached from the menu and from
        // the plan view's listener.
        PlanParam param = new PlanParam();
        param.setRemovePlanId(mPlanId);
        param.setTitle(getString(R.string.plan_extra_plans));
        Intent intent = new Intent(this, PlanListActivity.class);
        intent.putExtra("param", param);
        startActivity(intent);
    }

    // ------------------------------------------------------------ the requesters of a plan

    private HashMap<UUID, Object> planParams(UUID key) {
        // Builds a fresh map on each call so callers can add their own keys without affecting
        // other requests.
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(key, mPlanId);
        return params;
    }

    private void like() {
        final PlanInfo.BasicInfo basic = planInfo.getBasicInfo();
        new PlanRequester.Like(this, planParams(PlanRequester.Like.PARAM_PLAN_ID)).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The server's alreadyLiked wins; if it is absent, the local flag is toggled.
                // Example: not liked before and no alreadyLiked in the response gives true. The
                // menu's unlike label goes through this same call.
                boolean isLiked = response.nodeData.path("alreadyLiked").asBoolean(!basic.isAlreadyRecommended);
                basic.setIsAlreadyRecommended(isLiked);
                // Both BasicInfo and the raw plan node are updated so they agree, since broadcasts
                // send the raw node.
                planInfo.mPlanNode.put("alreadyLiked", isLiked);
                if (response.nodeData.has("likeCount")) planInfo.mPlanNode.put("likeCount", response.nodeData.get("likeCount").asInt());
                if (isLiked) new CommonToast(PlanDetailActivity.this, CommonToast.Type.RECOMMEND).show();
            }
        });
    }

    private void bookmark() {
        final PlanInfo.BasicInfo basic = planInfo.getBasicInfo();
        // The direction is fixed before the request so that success applies exactly what was sent:
        // POST adds the bookmark, DELETE removes it.
        final boolean isAdding = !basic.isAlreadyBookmarked;
        HashMap<UUID, Object> params = planParams(PlanRequester.Bookmark.PARAM_PLAN_ID);
        params.put(PlanRequester.Bookmark.PARAM_TYPE, isAdding ? "POST" : "DELETE");
        new PlanRequester.Bookmark(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                basic.setIsAlreadyBookmarked(isAdding);
                planInfo.mPlanNode.put("alreadyBookMarked", isAdding);
                // Tells other screens that the user's bookmark count changed.
                BroadcastHandler.sendMyInfoUpdated(PlanDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.BOOKMARK_COUNT);
                if (isAdding) new CommonToast(PlanDetailActivity.this, CommonToast.Type.BOOKMARKED).show();
            }
        });
    }

    /**
     * Copies the plan into the user's plans, and opens the copy for editing.
     */
    private void scrap() {
        new PlanRequester.Scrap(this, planParams(PlanRequester.Scrap.PARAM_PARENT_ID)).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                planInfo.getBasicInfo().setIsAlreadyCustomized(true);
                BroadcastHandler.sendMyInfoUpdated(PlanDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.PLAN_COUNT);
                new CommonToast(PlanDetailActivity.this, CommonToast.Type.CUSTOMIZE).show();
                // A missing _id gives "" and the copy is not opened. Otherwise a new screen opens
                // the copy online in edit mode, and its setPlan drops edit mode unless the user
                // owns the copy.
                String copyId = response.nodeData.path("_id").asText("");
                if (!copyId.isEmpty()) {
                    Intent intent = new Intent(PlanDetailActivity.this, PlanDetailActivity.class);
                    intent.putExtra("planId", copyId);
                    intent.putExtra("onOffType", 1);
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                }
            }
        });
    }

    private void publish(final boolean isPublish) {
        HashMap<UUID, Object> params = planParams(PlanRequester.Publish.PARAM_PLAN_ID);
        params.put(PlanRequester.Publish.PARAM_PUBLISH, isPublish);
        new PlanRequester.Publish(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The local flag changes only after the server accepts; the broadcast carries the
                // raw plan node.
                planInfo.setPublish(isPublish);
                BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, planInfo.mPlanNode, BroadcastHandler.CRUDCommand.UPDATE);
            }
        });
    }

    private void publishForRevenue() {
        // Computed before the request as a fallback: the server's statePublishForPVR is preferred,
        // and nextState is used only if that field is absent.
        final String nextState = planInfo.getNextStateForPublishForPVR();
        HashMap<UUID, Object> params = planParams(PlanRequester.PublishForRevenue.PARAM_PLAN_ID);
        params.put(PlanRequester.PublishForRevenue.PARAM_STATE, nextState);
        new PlanRequester.PublishForRevenue(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                planInfo.setStatePublishForPVR(response.nodeData.path("statePublishForPVR").asText(nextState));
            }
        });
    }

    private void sharePlan() {
        // An influencer sharing for the first time must confirm, and the share is recorded on the
        // server before the chooser opens. Later shares, and users who are not influencers, go
        // straight to share with the plan's recorded flag.
        if (User.getInstance().isInfluencer() && !planInfo.didShareByInfluencer()) {
            dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    HashMap<UUID, Object> params = new HashMap<>();
                    params.put(InfluencerRequester.Share.PARAM_C_TYPE, "plan");
                    params.put(InfluencerRequester.Share.PARAM_C_ID, mPlanId);
                    new InfluencerRequester.Share(PlanDetailActivity.this, params).req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            planInfo.setSharedByInfluencer(true);
                            // Switches the action bar to the shared icon before sharing.
                            setActionBar();
                            share(true);
                        }
                    });
                }
            });
            return;
        }
        share(planInfo.didShareByInfluencer());
    }

    private void share(boolean isInfluencer) {
        StringBuilder sb = new StringBuilder();
        // The text is the title, " | ", a fixed message and a newline, then the host root,
        // "/plan/" and the plan id. With the flag set, "?ifId=" and the current user's id are
        // appended.
        sb.append(planInfo.getBasicInfo().getPlanTitle()).append(" | ").append(getString(R.string.message_023)).append("\n");
        sb.append(Initializer.getInstance().requestHostRoot).append("/plan/").append(mPlanId);
        if (isInfluencer) sb.append("?ifId=").append(User.getInstance().getId());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        // Runs as soon as the chooser is started, whether or not the user picks a target.
        sendEvent("plan", "share", mPlanId);
    }

    // ------------------------------------------------------------ results of the edit screens

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped for every request code.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case REQUEST_PICK_SPOT: {
                mPickedSpot = data;
                int day = data.getIntExtra("selectedDay", 1);
                Intent intent = new Intent(this, DateTimePickerActivity.class);
                intent.putExtra("DatePicker", DatePickerUtil.generateBundle(planInfo, data.getStringExtra("spotId"), day));
                // The purpose is 0 here and 1 in onMoveEvent, which lets the picker tell adding
                // from moving.
                intent.putExtra("purpose", 0);
                startActivityForResult(intent, REQUEST_PICK_TIME);
                break;
            }
            case REQUEST_PICK_TIME: {
                // Without a stored spot the picked time has nothing to attach to, so it is
                // skipped.
                if (mPickedSpot == null) break;
                Intent spot = new Intent();
                spot.putExtra("DatePicker", data.getStringExtra("DatePicker"));
                spot.putExtra("type", mPickedSpot.getStringExtra("type"));
                spot.putExtra("name", mPickedSpot.getStringExtra("name"));
                spot.putExtra("location", mPickedSpot.getStringExtra("location"));
                // cat1 and cat2 from the map result become category and category2, defaulting to
                // 0.
                spot.putExtra("category", mPickedSpot.getIntExtra("cat1", 0));
                spot.putExtra("category2", mPickedSpot.getIntExtra("cat2", 0));
                // Cleared before the request so a repeated time result cannot add the same spot
                // twice.
                mPickedSpot = null;
                showLoadingView();
                mTransactionHelper.addSpot(spot);
                break;
            }
            case REQUEST_MOVE_EVENT: {
                // The picker returns JSON with an id, an origin date and time, and a current date,
                // time and duration. A missing id becomes null, missing dates and times 0, and a
                // missing duration 1.
                JsonNode picked = JsonUtils.stringToJsonNode(data.getStringExtra("DatePicker"));
                JsonNode origin = picked.path("origin");
                JsonNode current = picked.path("current");
                showLoadingView();
                mTransactionHelper.updateEventTimeInfo(picked.path("id").asText(null), origin.path("date").asInt(), origin.path("time").asInt(),
                        current.path("date").asInt(), current.path("time").asInt(), current.path("duration").asInt(1));
                break;
            }
            case REQUEST_ADD_POST: {
                ObjectNode post = (ObjectNode) JsonUtils.stringToJsonNode(data.getStringExtra("jsonPost"));
                showLoadingView();
                // Day defaults to 1 and time to 0 when the post screen leaves them out.
                mTransactionHelper.registerPost(post, data.getIntExtra("day", 1), data.getIntExtra("time", 0));
                break;
            }
            case com.ixrilin.wishbeen.common.common.constants.Constants.ACTIVITY_REQUEST_CD_EDIT_BASIC_INFO:
                showLoadingView();
                // The helper reads the edited fields from the whole result intent.
                mTransactionHelper.updatePlanBasicInfo(data);
                break;
            case com.ixrilin.wishbeen.common.common.constants.Constants.ACTIVITY_REQUEST_CD_EDIT_CONTENT:
                showLoadingView();
                mTransactionHelper.editPlanContentInfo(data.getStringExtra(PlanEditContentActivity.KEY_MESSAGE),
                        data.getStringExtra(PlanEditContentActivity.KEY_DESCRIPTION));
                break;
            case REQUEST_PLAN_IMAGE:
                // Receives the list of chosen image paths from the gallery.
                uploadPlanImage(data.getStringArrayListExtra("listImagePath"));
                break;
        }
    }

    /**
     * Opens the time picker to move an event of the plan to another day or time.
     */
    public void onMoveEvent(EventInfo eventInfo) {
        Intent intent = new Intent(this, DateTimePickerActivity.class);
        // Opens the picker with the event's current slot, and the result is handled under
        // REQUEST_MOVE_EVENT.
        intent.putExtra("DatePicker", DatePickerUtil.generateBundle(planInfo, eventInfo));
        intent.putExtra("purpose", 1);
        startActivityForResult(intent, REQUEST_MOVE_EVENT);
    }

    public void onDeleteEvent(final EventInfo eventInfo) {
        dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                showLoadingView();
                mTransactionHelper.deleteEventInfo(eventInfo);
            }
        });
    }

    private void uploadPlanImage(ArrayList<String> paths) {
        // Nothing happens for a null or empty list; only the first path is uploaded.
        if (paths == null || paths.isEmpty()) return;
        showLoadingView();
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.ImageUpload.PARAM_FILE, new File(paths.get(0)));
        new PlanRequester.ImageUpload(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The uploaded file's entry is taken from uploadedFiles[0] when that field is
                // present, otherwise from element 0 of the response itself.
                JsonNode image = response.nodeData.has("uploadedFiles") ? response.nodeData.get("uploadedFiles").get(0) : response.nodeData.get(0);
                HashMap<UUID, Object> params = planParams(PlanRequester.ImageModification.PARAM_PLAN_ID);
                params.put(PlanRequester.ImageModification.PARAM_PLAN_IMG, image);
                // A second request attaches the uploaded image to the plan; its success reloads
                // the plan, and setPlan then hides the loading view.
                new PlanRequester.ImageModification(PlanDetailActivity.this, params).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        loadPlan();
                    }
                });
            }
        });
    }

    @Override
    public void onPlanUpdated(String json, BroadcastHandler.CRUDCommand command) {
        // The screen's own edits reload it themselves.
    }
}
