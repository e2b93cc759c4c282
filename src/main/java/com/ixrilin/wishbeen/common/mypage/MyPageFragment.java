/*
 * Shows a user's page, whose owner is the intent's "authorId" or, when that is absent, the
 * signed-in user, whose page then counts as their own. onCreateView picks the starting tab from
 * the "active" argument, replaces the host's action bar content with a profile header and a tab
 * layout, and builds a ViewPager of plan, bookmark, optional download, post and wish-board pages.
 * reset requests the owner's info, and setData fills the header and, on first load only, creates
 * tabs in the same order as the pages. Tab and pager selections are kept in step by their
 * listeners, and download callbacks refresh the download tab's count.
 */
package com.ixrilin.wishbeen.common.mypage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.CommonViewPagerAdapter;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.download.PlanDownloadListView;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.bookmark.BookmarkedPlanView;
import com.ixrilin.wishbeen.common.mypage.myPlan.MyPlanView;
import com.ixrilin.wishbeen.common.mypage.post.MyPostPageView;
import com.ixrilin.wishbeen.common.mypage.wishBoard.WishBoardView;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.HashMap;
import java.util.UUID;

public class MyPageFragment extends BaseFragment {
    /**
     * Values of the "active" argument, mapped to tab indexes in onCreateView.
     */
    public static final String ACTION_PLAN = "myPlan";
    public static final String ACTION_BOOKMARK = "myBookmark";
    public static final String ACTION_DOWNLOAD = "myDownload";
    public static final String ACTION_POST = "myPost";
    public static final String ACTION_WISH_BOARD = "myFavorite";


    /**
     * Profile link targets set in setData; a null or empty value hides the matching icon.
     */
    private String mUrlFacebook;
    private String mUrlGoogle;
    private String mUrlHomepage;

    public String ownerId;
    /**
     * True only when viewing one's own page; only then do the download page and tab exist, which
     * moves post and wish board up by one index.
     */
    public boolean mIsMine = false;

    private WishBeenTabLayout mTabLayout;
    private ViewPager mPager;
    private CommonViewPagerAdapter mAdapter;

    private TextView mTxtActionBarTitle;
    private ImageView mImgActionBarFacebook;
    private ImageView mImgActionBarGoogle;
    private ImageView mImgActionBarHomepage;
    private SimpleDraweeView mImgActionBarProfile;
    /**
     * Tab to show after the first load; stays 0 when there is no "active" argument or it matches
     * no action.
     */
    private int mTabIndex = 0;


    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) (getBaseActivity().getTopActionBar());
        // The host activity's action bar is cleared before this fragment's own content and tab
        // layout are put into it.
        actionBar.reset();
        //top action bar 추가
        View actionBarContent = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_mypage, actionBar, false);
        actionBar.setContentView(actionBarContent);

        mTxtActionBarTitle = (TextView) actionBarContent.findViewById(R.id.txt_actionBar_title);
        mImgActionBarFacebook = (ImageView) actionBarContent.findViewById(R.id.img_actionBar_facebook);
        mImgActionBarGoogle = (ImageView) actionBarContent.findViewById(R.id.img_actionBar_google);
        mImgActionBarHomepage = (ImageView) actionBarContent.findViewById(R.id.img_actionBar_homepage);
        mImgActionBarProfile = (SimpleDraweeView) actionBarContent.findViewById(R.id.img_actionBar_profile);

        // All header parts start hidden until setData has the owner's info.
        mTxtActionBarTitle.setVisibility(View.GONE);
        mImgActionBarFacebook.setVisibility(View.GONE);
        mImgActionBarGoogle.setVisibility(View.GONE);
        mImgActionBarHomepage.setVisibility(View.GONE);
        mImgActionBarProfile.setVisibility(View.GONE);

        // action bar 에 tab layout 추가
        mTabLayout = new WishBeenTabLayout(getContext());
        actionBar.addLayout(mTabLayout);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The null check is needed because the tab layout is built before mPager is
                // assigned in onCreateView; false switches pages without animation.
                if (mPager != null)mPager.setCurrentItem(tab.getPosition(),false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setData(JsonNode nodeMyInfo) {
        // get returns null when "profileImg" is absent, which selects the default image below; the
        // counts use path, so absent fields become empty text instead of throwing.
        JsonNode nodeProfileImg = nodeMyInfo.get("profileImg");
        String nickname = nodeMyInfo.get("nickname").asText();
        String count_plan = nodeMyInfo.path("myPlanCount").asText();
        String count_book = nodeMyInfo.path("bookmarkCount").asText();
        String count_scrap = nodeMyInfo.path("scrapSpotCount").asText();
        String count_post = nodeMyInfo.path("myPostCount").asText();
        mUrlHomepage = nodeMyInfo.path("homepage").asText();
        // path gives a missing node of size 0 when "providers" is absent, so the loop is skipped.
        JsonNode nodeProVider = nodeMyInfo.path("providers");
        for (int i = 0; i < nodeProVider.size(); i++) {

            JsonNode nodeTemp = nodeProVider.get(i);
            // "fa" entries build the Facebook link and "go" entries the Google link; a later entry
            // of the same provider overwrites an earlier one.
            if ("fa".equals(nodeTemp.get("provider").asText())) {
                try {
                    // getPackageInfo throws NameNotFoundException when that package is not
                    // installed, which switches the link to the web profile address.
                    BaseWishBeenApplication.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    mUrlFacebook = "fb://profile/" + nodeTemp.path("uuid").asText();
                } catch (PackageManager.NameNotFoundException e) {
                    mUrlFacebook = "http://www.facebook.com/" + nodeTemp.path("uuid").asText();
                }
            } else if ("go".equals(nodeTemp.get("provider").asText())) {
                mUrlGoogle = "http://plus.google.com/" + nodeTemp.path("uuid").asText();
            }
        }

        if (nodeProfileImg == null) {
            // Falls back to the "user" entry of the initializer's default images.
            nodeProfileImg = Initializer.getInstance().defaultImages.get().get("user");
        }
        String fixSizeImagePath = WishBeenImagePath.makeThumbnailImagePath(nodeProfileImg, WishBeenImagePath.SIZE_MYPAGE_USER);
        FrescoHelper.displayImage(mImgActionBarProfile, fixSizeImagePath);
        mImgActionBarProfile.setVisibility(View.VISIBLE);
        mTxtActionBarTitle.setText(nickname);
        mTxtActionBarTitle.setVisibility(View.VISIBLE);

        if (mUrlFacebook != null && !mUrlFacebook.isEmpty()) {
            mImgActionBarFacebook.setVisibility(View.VISIBLE);

            mImgActionBarFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mUrlFacebook));
                    startActivity(intent);
                }
            });
        } else {
            mImgActionBarFacebook.setVisibility(View.GONE);
        }
        if (mUrlGoogle != null && !mUrlGoogle.isEmpty()) {
            mImgActionBarGoogle.setVisibility(View.VISIBLE);

            mImgActionBarGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mUrlGoogle));
                    startActivity(intent);
                }
            });
        } else {
            mImgActionBarGoogle.setVisibility(View.GONE);
        }
        if (mUrlHomepage != null && !mUrlHomepage.isEmpty()) {

            mImgActionBarHomepage.setVisibility(View.VISIBLE);

            mImgActionBarHomepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The homepage text passes through getUrlForm before it is parsed as the
                    // target URI.
                    intent.setData(Uri.parse(WishBeenUtils.getUrlForm(mUrlHomepage)));
                    startActivity(intent);
                }
            });
        } else {
            mImgActionBarHomepage.setVisibility(View.GONE);
        }

        // Stops before tab building when the fragment is detached, since getResources cannot be
        // used then.
        if(!isAdded()) return;
        // Tabs are built once per view; later reset calls refresh only the header, so tab counts
        // keep their first-load values.
        if (isFirstLoad) {
            mTabLayout.removeAllTabs();

            WishBeenTabView tab;

            tab = new WishBeenTabView(getContext());
            // With a plan count of "3" the label becomes the my_plan string followed by "(3)".
            tab.setText(getResources().getString(R.string.my_plan) + "(" + count_plan + ")");
            tab.setTag("myPlans");
            mTabLayout.addTab(tab);


            tab = new WishBeenTabView(getContext());
            tab.setText(getResources().getString(R.string.bookmark) + "(" + count_book + ")");
            tab.setTag("bookmark");
            mTabLayout.addTab(tab);


            // Tab order must match page order in onCreateView, because both listeners map
            // positions one to one.
            if (mIsMine) {
                tab = new WishBeenTabView(getContext());
                tab.setText(getResources().getString(R.string.download)
                        + "(" + PlanDownloadListView.getDownloadPlanCount() + ")");
                tab.setTag("download");
                mTabLayout.addTab(tab);
            }

            tab = new WishBeenTabView(getContext());
            tab.setText(getResources().getString(R.string.title_post) + "(" + count_post + ")");
            tab.setTag("post");
            mTabLayout.addTab(tab);


            tab = new WishBeenTabView(getContext());
            tab.setText(getResources().getString(R.string.title_wishboard) + "(" + count_scrap + ")");
            tab.setTag("wishboard");
            mTabLayout.addTab(tab);


            mAdapter.select(0);


            // The event names the tag of the tab about to be shown, for example "bookmark" when
            // mTabIndex is 1.
            sendEvent("myPage", mTabLayout.getTab(mTabIndex).getTag().toString(), "-");

            if (mTabIndex != 0) {
                // Moving the pager fires onPageSelected, which selects the matching tab and
                // adapter page; index 0 is already current, so it needs no call.
                mPager.setCurrentItem(mTabIndex, false);
            }


            isFirstLoad = false;
        }
    }

    /**
     * Cleared at the end of the first full setData, so tabs are created only once per view.
     */
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();

        // A missing "authorId" means the signed-in user's own page.
        if ((ownerId = intent.getStringExtra("authorId")) == null) {
            ownerId = User.getInstance().getId();
            mIsMine = true;
        }

        if (getArguments() != null) {
            String strActiveItem = getArguments().getString("active");

            // Relies on arguments always carrying "active", as MyPageActivity creates them only
            // with a non-empty value; an unknown value leaves index 0.
            if (strActiveItem.equals(ACTION_PLAN)) {
                mTabIndex = 0;
            } else if (strActiveItem.equals(ACTION_BOOKMARK)) {
                mTabIndex = 1;
            } else if (strActiveItem.equals(ACTION_DOWNLOAD)) {
                // On another user's page there is no download tab, so index 2 lands on the post
                // tab.
                mTabIndex = 2;
            } else if (strActiveItem.equals(ACTION_POST)) {
                if (mIsMine) {
                    // Own page: 0 plan, 1 bookmark, 2 download, 3 post, 4 wish board; on another
                    // user's page post and wish board are 2 and 3.
                    mTabIndex = 3;
                } else {
                    mTabIndex = 2;
                }
            } else if (strActiveItem.equals(ACTION_WISH_BOARD)) {
                if (mIsMine) {
                    mTabIndex = 4;
                } else {
                    mTabIndex = 3;
                }
            }
        }


        View view = inflater.inflate(R.layout.wrapper_reset_view_pager, container, false);

        // The tab layout must exist before the pager listener below can read it.
        setActionBar();

        mPager = (ViewPager) view.findViewById(R.id.view_pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Tabs exist only after the first setData, so page changes before then send no
                // event.
                if (mTabLayout.getTabCount() < 1) return;

                Object tagObj = mTabLayout.getTab(position).getTag();

                if (tagObj == null) return;

                sendEvent("myPage", tagObj.toString(), "-");

                // Selecting only when the positions differ avoids re-selecting the tab already
                // shown.
                if (mTabLayout.getSelectedTabPosition() != position) {
                    mTabLayout.selectTab(position);
                }
                mAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mAdapter = new CommonViewPagerAdapter(getBaseActivity());

        mAdapter.addView(new MyPlanView(this));
        mAdapter.addView(new BookmarkedPlanView(this));

        // Pages are added in the same order as the tabs in setData.
        if (mIsMine) mAdapter.addView(new PlanDownloadListView(getContext()));

        mAdapter.addView(new MyPostPageView(this));
        mAdapter.addView(new WishBoardView(this));
        mPager.setAdapter(mAdapter);

        // The request finishes after the view is returned, and setData then fills the header and
        // tabs.
        reset();

        return view;
    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        // Refetches the owner's info; tabs are not rebuilt because isFirstLoad is already false.
        reset();
    }

    @Override
    public void onPlanDownloaded(int downloadStatus, int downloadId, String destinationPath, int statusCode, int downloadReason) {
        // Refreshes the label only for statuses 1, 3 and 4, and only when at least three tabs
        // exist, so index 2 is the download tab of one's own page.
        if (mIsMine && mTabLayout.getTabCount() > 2 && (downloadStatus == 1 ||
                downloadStatus == 3 ||
                downloadStatus == 4)) {

            mTabLayout.getTab(2)
                    .setText(getResources().getString(R.string.download)
                            + "(" + PlanDownloadListView.getDownloadPlanCount() + ")");
        }


    }

    @Override
    public void onOfflinePlanDeleted() {
        // The download tab sits at index 2 only on one's own page once tabs are built.
        if (!mIsMine || mTabLayout.getTabCount() < 3) return;
        mTabLayout.getTab(2)
                .setText(getResources().getString(R.string.download)
                        + "(" + PlanDownloadListView.getDownloadPlanCount() + ")");
    }

    public void reset() {
        showLoadingView();

        HashMap<UUID, Object> param = new HashMap<>();

        // The request carries only the owner id.
        param.put(MyPageRequester.MyInfo.PARAM_USERID, ownerId);
        new MyPageRequester.MyInfo(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The data is applied before the loading view is hidden.
                setData(response.nodeData);

                hideLoadingView();
            }
        });
    }


}
