/*
 * Shows one spot's detail screen as a swipe-closable view pager whose first page is a SpotInfoView
 * and, when the intent's onOffType is 1, two embedded web pages tied to three header tabs.
 * onCreate reads the intent, builds the action bar and pager adapter, then calls requestData,
 * which clears the four cached JSON nodes and either fetches the spot, posts and related plans
 * over the network, loads a stored spot, or takes the spot from intent data. The nearby-spots
 * request is chained after the spot arrives because it needs the spot's coordinates, and every
 * response funnels into setData, which finishes the screen only once all needed nodes are present.
 * Share, write, wish, been and image actions start other activities whose results return through
 * onActivityResult, while broadcast callbacks reload or replace the spot.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.CommonViewPagerAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity2;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.post.transaction.SpotPostRegActivity;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.EmbededCommerceWebView;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class SpotDetailActivity extends BaseActivity {
    /**
     * Implemented by mSpotEventActionListener below; the four action-bar buttons set in
     * setActionBar call these methods rather than the handlers directly.
     */
    public static interface SpotEventActionListener {
        public void onBeen();

        public void onShare(View v);

        public void onWish();

        public void onWrite();
    }

    /**
     * Implemented by mOnImageClickListener: onBigImage opens the image viewer at a given index and
     * onNewImage starts the photo-upload flow.
     */
    public static interface OnImageClickListener {
        public void onBigImage(int position);

        public void onNewImage();
    }

    /**
     * Number of posts requested for the preview; requestPosts also uses it to work out how many
     * further posts exist.
     */
    private static final int MAX_POST_VIEW_COUNT = 5;
    /**
     * Values read from the screen_type intent extra into mSpotType; TYPE_NOTE_MY_SPOT skips all
     * network loading and takes the spot from the jsonEvent extra instead.
     */
    public static int TYPE_NOTE_MY_SPOT = 3;
    public static int TYPE_NOTE_SPOT = 2;
    public static int TYPE_NORMAL_SPOT = 1;

    public WishBeenDefaultActionBar actionBar;
    public CommonViewPagerAdapter mAdapter;
    private ImageUploader mImageUploader;
    /**
     * requestData sets these four nodes to null on every call; setData treats null as still
     * loading and any array, even an empty one, as finished.
     */
    public ArrayNode mNodeExtraPlans;
    public ArrayNode mNodeExtraSpots;
    public ArrayNode mNodePosts;
    public ObjectNode mNodeSpot;
    public String mSpotId;
    public int mSpotType = TYPE_NORMAL_SPOT;
    public WishBeenTabLayout mTabLayout;
    public ViewPager mViewPager;
    public SpotDetailWishBeenAction mWishBeenAction;

    /**
     * From the onOffType extra: 1 loads from the network and adds tabs, share buttons and web
     * pages, and 2 reads a stored spot and disables the full-size image viewer. For any other
     * value, -1 by default, requestData only shows the loading view unless the spot type is
     * TYPE_NOTE_MY_SPOT.
     */
    public int mOnOffType = -1;
    /**
     * Set in onCreate for onOffType 2 or TYPE_NOTE_MY_SPOT; setData then finishes at once without
     * waiting for posts, nearby spots or plans, and without starting the viewer.
     */
    private boolean mHasBasicInfo = false;
    /**
     * Guards setWidgets so the web pages and the pager listener are added only once, even though
     * setData runs again on every reload or spot update.
     */
    private boolean mSetWidget = false;
    private MenuPopupWindow shareSpotMenuPopup;

    /**
     * Created on the first complete network load in setData and stopped in onDestroy.
     */
    private Viewer viewer;

    public SpotEventActionListener mSpotEventActionListener = new SpotEventActionListener() {
        @Override
        public void onBeen() {
            mWishBeenAction.been();
        }

        @Override
        public void onShare(View v) {
            shareSpot(v);
        }

        @Override
        public void onWish() {
            mWishBeenAction.wish();
        }

        // Requires a login and a loaded spot; request code 23 makes onActivityResult reload
        // everything after the post editor returns RESULT_OK.
        @Override
        public void onWrite() {
            if (!WishBeenUtils.checkLogin(getBaseActivity())) {
                return;
            }

            if (mNodeSpot == null) {
                return;
            }

            sendEvent("spot", "write", "newPost");

            Intent intent = new Intent(SpotDetailActivity.this,
                    SpotPostRegActivity.class);
            intent.putExtra(
                    "jsonSpot",
                    SpotDetailActivity.this.mNodeSpot.toString());
            startActivityForResult(intent, 23);
        }
    };

    /**
     * Opens the full post list for this spot, sorted by usefulness over all time; it reads the
     * spot's name, so mNodeSpot must already be loaded.
     */
    public final DefaultEventListener<Void> mPostMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void data) {
            PostParam param = new PostParam();
            param.setSpot(SpotDetailActivity.this.mSpotId, SpotDetailActivity.this.mNodeSpot.get("name").asText());
            param.setSortBy("useful");
            param.setDuration("all");
            param.setTitle(SpotDetailActivity.this.getString(R.string.title_community));
            Intent intent = new Intent(SpotDetailActivity.this,
                    PostListActivity2.class);
            intent.putExtra("param", param);
            SpotDetailActivity.this.startActivity(intent);
        }
    };

    /**
     * Opens the nearby-spot list using the same coordinate query as the preview, and does nothing
     * when the spot has no coordinates.
     */
    public final DefaultEventListener<Void> mSpotMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void data) {
            SpotParam param = SpotDetailActivity.this.getExtraSpotParam();
            if (param == null) {
                return;
            }
            param.setTitle(SpotDetailActivity.this.getString(R.string.spot_extra_spots));
            Intent intent = new Intent(SpotDetailActivity.this,
                    SpotListActivity2.class);
            intent.putExtra("param", param);
            SpotDetailActivity.this.startActivity(intent);
        }
    };

    /**
     * Opens the plan list filtered by this spot's id, sorted by usefulness over all time.
     */
    public final DefaultEventListener<Void> mPlanMoreClickListener = new DefaultEventListener<Void>() {
        @Override
        public void onEvent(Void data) {
            PlanParam param = new PlanParam();
            param.setSpotId(SpotDetailActivity.this.mSpotId);
            param.setSortBy("useful");
            param.setDuration("all");
            param.setTitle(SpotDetailActivity.this.getString(R.string.spot_extra_plans));
            Intent intent = new Intent(SpotDetailActivity.this,
                    PlanListActivity.class);
            intent.putExtra("param", param);
            SpotDetailActivity.this.startActivity(intent);
        }
    };

    public OnImageClickListener mOnImageClickListener = new OnImageClickListener() {
        @Override
        public void onBigImage(int index) {
            // Spots with onOffType 2 get no full-size viewer. A spot without a spotTmpImages field
            // is also ignored, although the viewer is handed the whole spot JSON together with the
            // tapped index.
            if (mOnOffType == 2) {
                return;
            }

            if (SpotDetailActivity.this.mNodeSpot.get("spotTmpImages") == null) {
                return;
            }
            Intent intent = new Intent(
                    SpotDetailActivity.this, SpotImageViewerActivity.class);
            intent.putExtra("jsonSpot", SpotDetailActivity.this.mNodeSpot.toString());
            intent.putExtra("position", index);
            SpotDetailActivity.this.startActivity(intent);
            sendEvent("spot", "gallery", mSpotId);
        }

        @Override
        public void onNewImage() {
            if (!WishBeenUtils.checkLogin(SpotDetailActivity.this)) {
                return;
            }

            // After a login check and a confirmation, the gallery opens for multiple selection;
            // request code 11 sends the chosen paths to onActivityResult for upload.
            SpotDetailActivity.this.dialogs.showConfirmDialog(R.string.message_061, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(SpotDetailActivity.this,
                            ImageGalleryActivity.class);
                    intent.putExtra("screen_type", SpotDetailActivity.this.getClass());
                    intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                    startActivityForResult(intent, 11);
                    sendEvent("spot", "uploadPhoto", mSpotId);
                }
            });
        }
    };

    /**
     * Builds a popularity-sorted query for spots near this one that leaves this spot out. Reading
     * location.loc.coordinates inside the try means any missing level or array element throws on a
     * null get, so the method returns null rather than a partial query.
     */
    private SpotParam getExtraSpotParam() {
        SpotParam param = new SpotParam();
        JsonNode coordinates;
        double latitude, longitude;
        try {
            coordinates = mNodeSpot.get("location").get("loc").get("coordinates");
            latitude = coordinates.get(0).asDouble();
            longitude = coordinates.get(1).asDouble();
        } catch (Exception e) {
            return null;
        }

        param.setRemoveSpotId(mSpotId);
        // With coordinates [10.0, 20.0], latitude holds 10.0 and longitude holds 20.0, so this
        // builds LatLng(20.0, 10.0): element 1 becomes the LatLng latitude and element 0 its
        // longitude.
        param.setLatLng(new LatLng(longitude, latitude), -1);
        param.setSortBy("popular");

        return param;
    }

    /**
     * Fetches up to 10 plans that include this spot; a response without a plans array is stored as
     * an empty array so setData can still tell that the request has finished.
     */
    private void requestExtraPlans() {
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(PlanRequester.List.PARAM_SPOT_ID, mSpotId);
        param.put(PlanRequester.List.PARAM_PER_PAGE, 10);
        param.put(PlanRequester.List.PARAM_SORT_BY, "useful");
        new PlanRequester.List(SpotDetailActivity.this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response resposne) {
                        mNodeExtraPlans = (ArrayNode) resposne.nodeData.get("plans");
                        if (mNodeExtraPlans == null) {
                            mNodeExtraPlans = JsonNodeFactory.instance.arrayNode();
                        }
                        setData();
                    }
                });
    }

    /**
     * Called only from requestSpot's success, because the query needs mNodeSpot's coordinates;
     * setSize(10) caps the list.
     */
    private void requestExtraSpots() {
        SpotParam param = this.getExtraSpotParam();
        if (param == null) {
            // Without coordinates there are no nearby spots to look up
            mNodeExtraSpots = JsonNodeFactory.instance.arrayNode();
            setData();
            return;
        }
        param.setSize(10);
        new SpotRequester.List(SpotDetailActivity.this,
                param.toMap())
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        mNodeExtraSpots = (ArrayNode) response.nodeData.get("spots");
                        if (mNodeExtraSpots == null) {
                            mNodeExtraSpots = JsonNodeFactory.instance.arrayNode();
                        }

                        setData();
                    }
                });
    }

    /**
     * Fetches the first MAX_POST_VIEW_COUNT posts by usefulness, then appends one extra object, so
     * the array passed on has one more entry than the posts returned.
     */
    private void requestPosts() {
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(PostRequester.List.PARAM_SPOT_ID, mSpotId);
        param.put(PostRequester.List.PARAM_SORT_BY, "useful");
        param.put(PostRequester.List.PARAM_OFFSET, 0);
        param.put(PostRequester.List.PARAM_SIZE, MAX_POST_VIEW_COUNT);
        new PostRequester.List(SpotDetailActivity.this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        mNodePosts = (ArrayNode) response.nodeData.get("notes");
                        if (mNodePosts == null) {
                            mNodePosts = JsonNodeFactory.instance.arrayNode();
                        }
                        int count = response.nodeData.get("count").asInt();
                        // Trailing entry holds the number of posts not shown
                        ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
                        // With count 12 this stores moreCnt 7; with count 3, or exactly 5, it
                        // stores 0.
                        if (count > MAX_POST_VIEW_COUNT) {
                            objectNode.put("moreCnt", count - MAX_POST_VIEW_COUNT);
                        } else {
                            objectNode.put("moreCnt", 0);
                        }

                        mNodePosts.add(objectNode);
                        setData();
                    }
                });
    }

    /**
     * Loads the spot detail. The callback does not call setData itself, because mNodeExtraSpots is
     * still null at that point and the chained requestExtraSpots calls setData when it finishes.
     */
    private void requestSpot() {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(SpotRequester.Detail.PARAM_ID, mSpotId);
        new SpotRequester.Detail(this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        mNodeSpot = (ObjectNode) response.nodeData;
                        requestExtraSpots();
                    }
                });
    }

    /**
     * The four right-hand action buttons appear only for onOffType 1 when the spot is not
     * TYPE_NOTE_MY_SPOT, while the three tabs appear for every spot with onOffType 1.
     */
    private void setActionBar() {
        final WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        this.actionBar = actionBar;
        actionBar.showTitle(R.string.title_spot);
        actionBar.showLeftBackBtn();
        if (mOnOffType == 1) {
            if (mSpotType != TYPE_NOTE_MY_SPOT) {
                actionBar.showRightBtn(R.drawable.ico_top_share_00, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpotEventActionListener.onShare(v);
                    }
                });
                actionBar.showRightBtn2(R.drawable.ico_top_write_00, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpotEventActionListener.onWrite();
                    }
                });
                actionBar.showRightBtn3(R.drawable.ico_top_been_00, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpotEventActionListener.onBeen();
                    }
                });
                actionBar.showRightBtn4(R.drawable.ico_top_wish_00, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSpotEventActionListener.onWish();
                    }
                });
            }

            // Tab positions 0, 1 and 2 match the pager pages: the SpotInfoView added in onCreate,
            // then the cashback and flight web views appended in setWidgets.
            mTabLayout = new WishBeenTabLayout(SpotDetailActivity.this);
            actionBar.addLayout(mTabLayout);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // selectTab(0) below fires this listener during onCreate, before setWidgets
                    // assigns mViewPager and before mAdapter is created, hence both null checks.
                    if (SpotDetailActivity.this.mViewPager != null) {
                        SpotDetailActivity.this.mViewPager.setCurrentItem(tab.getPosition());
                    }

                    // Each selection shows the top bar again and re-initialises swipe handling on
                    // the page at the selected position, then logs which tab was chosen.
                    getBaseActivity().getTopActionBar().show();
                    SwipeCloseLayout.SwipeClosable swipeClosable = mAdapter == null ? null : (SwipeCloseLayout.SwipeClosable) mAdapter.getView(tab.getPosition());
                    if (swipeClosable != null) {
                        swipeClosable.initSwipeCloseLayout();
                    }
                    switch (tab.getPosition()) {
                        case 0: {
                            sendEvent("spot", "tab", "overview");
                            break;
                        }
                        case 1: {
                            sendEvent("spot", "tab", "cashback");
                            break;
                        }
                        case 2: {
                            sendEvent("spot", "tab", "flight");
                            break;
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });

            mTabLayout.addTab(getString(R.string.tab_basic_info));
            mTabLayout.addTab(getString(R.string.tab_cashback));
            mTabLayout.addTab(getString(R.string.tab_flight));
            mTabLayout.selectTab(0);
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after each response and on spot updates. The mHasBasicInfo path finishes at once; for
     * TYPE_NOTE_MY_SPOT it re-reads the spot from the jsonEvent extra, since requestData has just
     * set mNodeSpot to null. Otherwise it returns until all four nodes are set, so only the last
     * of the parallel responses gets past the check, whatever order they arrive in.
     */
    private void setData() {
        if (mHasBasicInfo) {
            if (mSpotType == TYPE_NOTE_MY_SPOT) {
                mNodeSpot = (ObjectNode) JsonUtils.stringToJsonNode(this.getIntent().getStringExtra("jsonEvent"));
            }
            mAdapter.select(0);
            hideLoadingView();
            setWidgets();
            return;
        }

        if (mNodeSpot == null
                || mNodePosts == null
                || mNodeExtraSpots == null
                || mNodeExtraPlans == null)
            return;

        mAdapter.select(0);
        hideLoadingView();
        setWidgets();

        // The view tracker starts once per activity, even though reloads after posts, sign-in or
        // spot updates run this path again.
        if (viewer == null) {
            viewer = Viewer.startView(getBaseActivity(), "spot", mSpotId);
        }
    }

    /**
     * Runs its body once per activity because of mSetWidget; later setData calls only reselect
     * page 0 and hide the loading view.
     */
    private void setWidgets() {
        if (mSetWidget) {
            return;
        }
        mSetWidget = true;

        if (mOnOffType == 1) {
            // Each web page gets a top padding of action_bar_height2 pixels, loads a URL held by
            // the Initializer singleton, and is appended after the SpotInfoView, becoming pages 1
            // and 2.
            int actionbarHeight2 = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);

            EmbededCommerceWebView webview1 = new EmbededCommerceWebView(this);
            webview1.setParam(Initializer.getInstance().urlWishBeenCashback);
            webview1.setPadding(0, actionbarHeight2, 0, 0);
            mAdapter.addView(webview1);

            EmbededCommerceWebView webview2 = new EmbededCommerceWebView(this);
            webview2.setParam(Initializer.getInstance().urlWishBeenFlight);
            webview2.setPadding(0, actionbarHeight2, 0, 0);
            mAdapter.addView(webview2);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Swiping the pager keeps the tab strip and the adapter's selected page in step with
            // it.
            public void onPageSelected(int position) {
                if (mTabLayout.getTabCount() < 1) {
                    return;
                }

                mTabLayout.selectTab(position);
                mAdapter.select(position);
            }
        });

        // The share icon depends on sharedByInfluencer, so it is set here once the spot has
        // loaded; refreshShareButton also returns early unless onOffType is 1.
        if (mSpotType != TYPE_NOTE_MY_SPOT)
            refreshShareButton();
    }

    /**
     * Menu index 0 is the influencer share, labelled by getShareButtonText, and index 1 is the
     * plain share; the click handler maps those same indices.
     */
    private void showShareSpotMenuPopup(View showAnchor) {
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, getShareButtonText());
        menus.put(1, getString(R.string.general_share));
        shareSpotMenuPopup = new MenuPopupWindow(this);
        shareSpotMenuPopup.setMenus(menus);
        shareSpotMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer data) {
                switch (data) {
                    case 0:
                        shareSpotByInfluencer();
                        break;
                    case 1:
                        shareSpot(false);
                        break;
                }
            }
        });

        shareSpotMenuPopup.show(showAnchor);
    }

    /**
     * Returns false when the flag is absent, otherwise the JSON value converted by asBoolean;
     * mNodeSpot must already be loaded.
     */
    public boolean didShareByInfluencer() {
        JsonNode sharedByInfluencer = mNodeSpot.get("sharedByInfluencer");
        if (sharedByInfluencer == null) return false;
        return sharedByInfluencer.asBoolean();
    }

    /**
     * Returns null when the spot has no cpId field, otherwise the value's text form.
     */
    public String getCampaignId() {
        JsonNode cpId = mNodeSpot.get("cpId");
        if (cpId == null) return null;
        return cpId.asText();
    }

    /**
     * Priority order: a spot this influencer already shared shows the copy-link text, then any
     * influencer sees the campaign text, and every other user sees the generic share label.
     */
    public String getShareButtonText() {
        if (didShareByInfluencer()) return getString(R.string.sharing_to_copy_link);
        if (User.getInstance().isInfluencer()) return getShareButtonTextOfInfluencer();
        return getString(R.string.share);
    }

    /**
     * Prefers campaign.shareButtonText and falls back to the spot's top-level shareButtonText.
     */
    public String getShareButtonTextOfInfluencer() {
        JsonNode campaignNode = mNodeSpot.get("campaign");
        if (campaignNode != null && campaignNode.get("shareButtonText") != null)
            return campaignNode.get("shareButtonText").asText();
        return mNodeSpot.get("shareButtonText").asText();
    }

    /**
     * Results other than RESULT_OK are ignored. Code 11 comes from the gallery opened in
     * onNewImage and code 23 from the post editor opened in onWrite.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 11: {
                // One upload requester is built for each selected path, in order; the completion
                // handler set on mImageUploader in onCreate then merges the uploaded images into
                // the spot.
                ArrayList<String> paths = data.getStringArrayListExtra("listImagePath");
                ArrayList<ImageUploader.ImageUploadRequester> imageUploadRequesters = new ArrayList<>();
                for (int i = 0; i < paths.size(); ++i) {
                    String imagePath = paths.get(i);

                    HashMap<UUID, Object> param = new HashMap<>();
                    param.put(SpotRequester.ImageUpload.PARAM_FILE, new File(imagePath));
                    imageUploadRequesters.add(new SpotRequester.ImageUpload(getBaseActivity(), param));
                }
                mImageUploader.setRequesters(imageUploadRequesters);
                mImageUploader.upload();
                break;
            }

            case 23: {
                // A new post changes the post list, so all data is reloaded.
                requestData();
                break;
            }
        }
    }

    /**
     * Order matters: the intent extras must be read before setActionBar, which checks mOnOffType
     * and mSpotType, and mAdapter and mImageUploader must exist before requestData, whose
     * responses call setData and mAdapter.select.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            Intent intent = getIntent();
            mSpotType = intent.getIntExtra("screen_type", TYPE_NORMAL_SPOT);
            mOnOffType = intent.getIntExtra("onOffType", -1);
            // TYPE_NOTE_MY_SPOT carries no spotId; setData takes that spot from the jsonEvent
            // extra instead.
            if (mSpotType != TYPE_NOTE_MY_SPOT) {
                mSpotId = getIntent().getStringExtra("spotId");
            }

            if (mOnOffType == 2 || mSpotType == TYPE_NOTE_MY_SPOT)
                mHasBasicInfo = true;
        }

        setContentView(R.layout.wrapper_view_pager);
        setActionBar();

        // Swiping the frame closes the screen with no transition animation.
        SwipeCloseLayout swipeCloseLayout = getFrameLayout();
        swipeCloseLayout.setDimmEnabled(true);
        swipeCloseLayout.setDirection(1);
        swipeCloseLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object data) {
                SpotDetailActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

        // The spot summary view is always page 0 of the adapter.
        SpotInfoView spotInfoView = new SpotInfoView(this);
        spotInfoView.initSwipeCloseLayout();

        mAdapter = new CommonViewPagerAdapter(this);
        mAdapter.addView(spotInfoView);

        mWishBeenAction = new SpotDetailWishBeenAction(this);

        mImageUploader = new ImageUploader(this, R.string.message_105);
        // When all uploads finish, the returned image entries are appended to the spot's
        // spotImages array, or to a fresh array if the spot has none, and the full list is sent as
        // the spot's image set. When spotImages already exists, this also changes mNodeSpot in
        // place, since the array is taken from it. A successful save is broadcast as a spot update
        // with hash code -1.
        mImageUploader.setOnUploadCompleted(new DefaultEventListener<ArrayNode>() {
            public void onEvent(ArrayNode data) {
                mImageUploader.closeDialog();

                showLoadingView();
                ArrayNode spotImages = (ArrayNode) SpotDetailActivity.this.mNodeSpot.get("spotImages");
                if (spotImages == null) {
                    spotImages = JsonNodeFactory.instance.arrayNode();
                }
                spotImages.addAll(data);

                HashMap<UUID, Object> param = new HashMap<>();
                param.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mSpotId);
                param.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, spotImages);
                new SpotRequester.ImageModification(SpotDetailActivity.this, param)
                        .req(new Requester.OnRequestFinishListener() {
                            @Override
                            public void onSuccess(Response response) {
                                hideLoadingView();
                                BroadcastHandler.sendSpotUpdated(SpotDetailActivity.this, response.nodeData, -1, BroadcastHandler.CRUDCommand.UPDATE);
                            }
                        });
            }
        });

        requestData();
    }

    @Override
    public void onDestroy() {
        // The viewer is stopped before the base class tears the activity down.
        if (viewer != null) {
            viewer.stopView();
        }

        super.onDestroy();
    }

    /**
     * Both this callback and onSignCompleted reload the whole screen through requestData.
     */
    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand command) {
        requestData();
    }

    @Override
    public void onSignCompleted(boolean finish) {
        requestData();
    }

    /**
     * Replaces the spot with the broadcast JSON. Because the widgets are already set, setData then
     * only reselects page 0 and hides the loading view, and only once the other three nodes are
     * loaded or mHasBasicInfo is set.
     */
    @Override
    public void onSpotUpdated(String spotJson, int hashCode) {
        mNodeSpot = (ObjectNode) JsonUtils.stringToJsonNode(spotJson);
        setData();
    }

    /**
     * Switches to the shared icon variant once sharedByInfluencer is true; it is called after the
     * first load and after a successful influencer share.
     */
    public void refreshShareButton() {
        if (mOnOffType != 1) return;
        int drawable = didShareByInfluencer() ? R.drawable.ico_top_share_01 : R.drawable.ico_top_share_00;
        actionBar.showRightBtn(drawable);
    }

    /**
     * Clearing all four nodes first makes setData wait for a fresh full set. With onOffType 1, the
     * three requests run in parallel and each success calls setData.
     */
    public void requestData() {
        mNodeSpot = null;
        mNodePosts = null;
        mNodeExtraSpots = null;
        mNodeExtraPlans = null;

        showLoadingView();

        if (mSpotType == TYPE_NOTE_MY_SPOT) {
            setData();
        } else {
            if (mOnOffType == 1) {
                requestSpot();
                requestPosts();
                requestExtraPlans();
            } else if (mOnOffType == 2) {
                mNodeSpot = WishBeenUtils.getStoredSpot(mSpotId);
                setData();
            }
        }
    }

    /**
     * Registers the share with the server, then marks the local spot as shared, opens the share
     * chooser with the influencer link, broadcasts the updated spot with this activity's hash code
     * and switches the share icon.
     */
    public void requestShareSpotByInfluecer() {
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(InfluencerRequester.Share.PARAM_C_ID, mSpotId);
        param.put(InfluencerRequester.Share.PARAM_C_TYPE, "spot");
        showLoadingView();
        new InfluencerRequester.Share(this, param)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();
                        mNodeSpot.put("sharedByInfluencer", true);
                        shareSpot(true);
                        BroadcastHandler.sendSpotUpdated(getBaseContext(), mNodeSpot, hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                        refreshShareButton();
                    }
                });
    }

    /**
     * Influencers choose between the influencer share and a plain share from a popup anchored at
     * the tapped view; all other users share directly.
     */
    public void shareSpot(View v) {
        if (User.getInstance().isInfluencer()) {
            showShareSpotMenuPopup(v);
            return;
        }
        shareSpot(false);
    }

    /**
     * A spot this influencer already shared goes straight to the chooser; otherwise the share must
     * first be confirmed and recorded by the server.
     */
    public void shareSpotByInfluencer() {
        if (didShareByInfluencer()) {
            shareSpot(true);
            return;
        }
        showShareConfirmByInfluencer();
    }

    public void showShareConfirmByInfluencer() {
        dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestShareSpotByInfluecer();
            }
        });
    }

    /**
     * The text is the spot name, a separator and a fixed message, then on a new line
     * requestHostRoot followed by /spot/ and the spot id. The same text goes into both sms_body
     * and EXTRA_TEXT, and the chooser lets the user pick the app.
     */
    public void shareSpot(boolean isInfluencer) {
        String dialogTitle = getResources().getString(R.string.share_using);

        StringBuilder sb = new StringBuilder();
        sb.append(mNodeSpot.get("name").asText() + " | " + getResources().getString(R.string.message_023));
        sb.append("\n");
        sb.append(Initializer.getInstance().requestHostRoot).append("/spot/").append(mSpotId);

        String shareData = sb.toString();

        // Appending to the same builder makes the influencer link the plain link plus an ifId
        // query holding the current user's id.
        if (isInfluencer) {
            sb.append("?ifId=").append(User.getInstance().getId());
            shareData = sb.toString();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("sms_body", shareData);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareData);
        startActivity(Intent.createChooser(intent, dialogTitle));

        sendEvent("spot", "share", mSpotId);
    }
}
