/*
 * Runs the app's main screen: a left slide-out drawer menu whose contents depend on login state
 * and locale, and a content frame that shows one fragment per menu entry. Picking an entry goes
 * through setCurrentFragment, which marks the entry active, puts a placeholder fragment in the
 * frame and builds the new content fragment. The real swap happens in changeContentFragment, run
 * either when the drawer finishes closing or directly after setCurrentFragment. resetDrawer
 * rebuilds the drawer from the User singleton and is rerun after sign-in, notification counts,
 * profile updates and image uploads. The activity also binds to the plan download service so the
 * exit dialog can warn about downloads in progress and stop them.
 */
package com.ixrilin.wishbeen.common.main;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.StartUpActivity;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.campaign.CampaignsFragment;
import com.ixrilin.wishbeen.common.cashBack.CashBackRequestFragment;
import com.ixrilin.wishbeen.common.cashBack.CashBacksFragment;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.download.PlanDownloadListView;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.influencer.ApplyInfluencerActivity;
import com.ixrilin.wishbeen.common.influencer.InfluencerRevenuesFragment;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.noti.NotiProcessor;
import com.ixrilin.wishbeen.common.launcher.uri.UriProcessor;
import com.ixrilin.wishbeen.common.main.commerce.CommerceWebViewFragment;
import com.ixrilin.wishbeen.common.main.home.HomeFragment;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.AboutWebviewActivity;
import com.ixrilin.wishbeen.common.setting.SettingFragment;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.travelWriter.ApplyTravelWriterActivity;
import com.ixrilin.wishbeen.common.travelWriter.TravelWriterRevenuesFragment;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;
import com.ixrilin.wishbeen.common.wishBeenPoint.WishBeenPointsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 메인 화면 액티비티
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    /**
     * Drawer entry most recently picked. setCurrentFragment activates its children so its icon and
     * text show as selected.
     */
    private ViewGroup mCurrentLayoutMenu;
    /**
     * Entry whose content is on screen. It is set only in changeContentFragment, and clearMenu
     * deactivates its children on the next selection.
     */
    private ViewGroup mPrevLayoutMenu;

    private SimpleDraweeView mImgUserThumbnail;
    private SimpleDraweeView mImgEmptyThumbnail;
    private SimpleDraweeView mImgUserCover;
    private ImageView mImgEmptyCover;
    private TextView mTxtNickName;
    private TextView mTxtEmail;
    private View mLayoutNotification;
    private View mImgNotification;
    private View mLayoutLoginInfo;
    private View mLayoutLogoutInfo;
    private View mLayoutNewPlan;
    private View mLayoutMyCounts;
    private View mLayoutMyPlanCnt;
    private View mLayoutBookmarkCnt;
    private View mLayoutDownloadCnt;
    private View mLayoutPostCnt;
    private View mLayoutWishboardCnt;
    private TextView mTxtMyPlanCnt;
    private TextView mTxtBookmarkCnt;
    private TextView mTxtDownloadCnt;
    private TextView mTxtPostCnt;
    private TextView mTxtWishboardCnt;
    private View mLayoutHome;
    private View mLayoutMyPage;
    private View mLayoutSetting;

    private View mLayoutFlight;

    private View mLayoutAsk;
    private View mLayoutIntroduce;

    private View mLayoutCampaign;

    private View mLayoutTravelWriter;
    private View mLayoutInfluencer;
    private View mLayoutCashBackPartner;
    private View mLayoutWishbeenPoint;
    private View mLayoutCashBackRequest;
    private View mLayoutCashBackTransfer;

    private View mPointsDevideLine;

    private WishBeenDefaultActionBar mActionBar;

    /**
     * Fragment built for the selected entry. Between a selection and the next
     * changeContentFragment it exists but is not yet placed in the content frame.
     */
    private BaseFragment mCurrentContentFragment;
    /**
     * Placeholder that fills the content frame while the drawer closes. changeContentFragment
     * removes it when the real fragment goes in.
     */
    private DummyFragment mDummyFragment;

    /**
     * Assigned when the service connects and set back to null on disconnect. It is null before the
     * first connection, so every use checks for null first.
     */
    private PlanDownloadService mPlanDownloadService;
    /**
     * True from bindService until unbindService, so the connection is unbound at most once.
     */
    private boolean mIsBound = false;

    /**
     * Entry shown at launch, also used by back navigation and sign-in to return home.
     */
    private static final int START_MENU_RES_ID = R.id.layout_home;
    /**
     * Set by setCurrentFragment and cleared by changeContentFragment. It tells the drawer-closed
     * callback that a fragment swap is still pending.
     */
    private boolean mIsMenuChanged = false;

    /**
     * Reports drawer open and close through sendEvent and finishes any pending menu selection once
     * the close animation ends.
     */
    private DrawerLayout.SimpleDrawerListener mDrawerListener = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerClosed(View drawerView) {
            sendEvent("menu", "drawer", "close");

            // Closing the drawer without picking an entry, by swipe or back key, leaves the
            // content as it is.
            if (mIsMenuChanged) {
                changeContentFragment();
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            sendEvent("menu", "drawer", "open");
        }
    };

    /**
     * Removes the placeholder and replaces the content frame with mCurrentContentFragment in one
     * transaction. setCurrentFragment must have run first, or both fragments may be null. Unlike
     * setCurrentFragment, this uses commit(), which does not allow a commit after state is saved.
     */
    private void changeContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(mDummyFragment);
        fragmentTransaction.replace(R.id.content_frame, mCurrentContentFragment);
        fragmentTransaction.commit();

        // Records the entry now on screen so the next selection's clearMenu knows which entry to
        // deactivate.
        mPrevLayoutMenu = mCurrentLayoutMenu;

        mIsMenuChanged = false;
    }

    /**
     * Deactivates every child of the entry whose content was last shown. It does nothing before
     * the first swap. Because setCurrentFragment activates the new entry after this, picking the
     * entry already shown ends with it still active.
     */
    private void clearMenu() {
        if (mPrevLayoutMenu == null) {
            return;
        }

        for (int i = 0; i < mPrevLayoutMenu.getChildCount(); i++) {
            mPrevLayoutMenu.getChildAt(i).setActivated(false);
        }
    }

    /**
     * Rebuilds the whole drawer from the User singleton: visibility, texts, images, counts and
     * click listeners. setOnClickListener replaces any earlier listener, so repeated calls do not
     * stack handlers. The logged-out branch hides every personal, points and cash-back entry.
     */
    private void resetDrawer() {
        if (User.getInstance().isLogined()) {
            mLayoutLoginInfo.setVisibility(View.VISIBLE);
            mLayoutLogoutInfo.setVisibility(View.GONE);

            mImgNotification.setVisibility(View.VISIBLE);
            // A positive count picks the activated notification icon and the alternate navigation
            // icon. For example, a count of 3 shows ico_top_navigation_01, and 0 shows
            // ico_top_navigation_00.
            if (User.getInstance().getNotiCnt() > 0) {
                mImgNotification.setActivated(true);
                mActionBar.showLeftBtn(R.drawable.ico_top_navigation_01);
            } else {
                mImgNotification.setActivated(false);
                mActionBar.showLeftBtn(R.drawable.ico_top_navigation_00);
            }
            // The launcher badge mirrors the unread count here and is set to 0 in the logged-out
            // branch.
            Utils.updateIconBadge(this, User.getInstance().getNotiCnt());

            mLayoutNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });

            mTxtNickName.setText(User.getInstance().getNickName());
            mTxtEmail.setText(User.getInstance().getEmailAddress());

            JsonNode profileImage = User.getInstance().getProfileImage();
            String thumbnailPath;
            // When the user has no profile image, the "user" entry from Initializer's default
            // images is used, so a thumbnail path is always built.
            if (profileImage == null) {
                profileImage = Initializer.getInstance().defaultImages.get().get("user");
            }
            thumbnailPath = WishBeenImagePath.makeThumbnailImagePath(
                    profileImage, WishBeenImagePath.SIZE_MAIN_USER);
            FrescoHelper.displayImage(mImgUserThumbnail, thumbnailPath);
            mImgEmptyThumbnail.setVisibility(View.GONE);
            mImgUserThumbnail.setVisibility(View.VISIBLE);

            mImgUserThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation before opening the single-select gallery. Request code
                    // 30 marks a profile pick for onActivityResult, and 31 below marks a cover
                    // pick.
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_021, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            sendEvent("myPage", "gallery", "profileImg");
                            Intent intent = new Intent(MainActivity.this, ImageGalleryActivity.class);
                            intent.putExtra("screen_type", MainActivity.this.getClass());
                            intent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
                            startActivityForResult(intent, 30);
                        }
                    });
                }
            });

            JsonNode backImage = User.getInstance().getBackImage();
            // Without a cover image, the bundled no-cover drawable is shown through its resource
            // URI, so the cover view still displays something.
            if (backImage != null) {
                String backPath = WishBeenImagePath.makeThumbnailImagePath(
                        backImage, WishBeenImagePath.SIZE_MAIN_USER_BACKGROUND);
                FrescoHelper.displayImage(mImgUserCover, backPath);
            } else {
                String resUri = Utils.getResUri(R.drawable.img_nocover_00);
                FrescoHelper.displayImage(mImgUserCover, resUri);
            }
            mImgEmptyCover.setVisibility(View.GONE);
            mImgUserCover.setVisibility(View.VISIBLE);

            mImgUserCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_077, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            sendEvent("myPage", "gallery", "coverImg");
                            Intent intent = new Intent(MainActivity.this, ImageGalleryActivity.class);
                            intent.putExtra("screen_type", MainActivity.this.getClass());
                            intent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
                            startActivityForResult(intent, 31);
                        }
                    });
                }
            });

            mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(R.id.layout_myPage, null);
                }
            });
            mTxtEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(R.id.layout_myPage, null);
                }
            });
            mLayoutMyPage.setVisibility(View.VISIBLE);

            mLayoutMyCounts.setVisibility(View.VISIBLE);
            mTxtMyPlanCnt.setText(User.getInstance().getMyPlanCount());
            mTxtBookmarkCnt.setText(User.getInstance().getBookmarkPlanCount());
            // The download count comes from PlanDownloadListView rather than User and becomes text
            // through string concatenation.
            mTxtDownloadCnt.setText("" + PlanDownloadListView.getDownloadPlanCount());
            mTxtPostCnt.setText(User.getInstance().getMyPostCount());
            mTxtWishboardCnt.setText(User.getInstance().getScrapSpotCount());

            // Each count tile opens My Page with an "active" argument naming a section, for
            // example "myPlan" or "myFavorite".
            mLayoutMyPlanCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myPlan");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });
            mLayoutBookmarkCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myBookmark");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });
            mLayoutDownloadCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myDownload");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });
            mLayoutPostCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myPost");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });
            mLayoutWishboardCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myFavorite");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            // Points, cash-back, writer and influencer entries appear only when the current
            // parameter language equals "ko-KR". Any other language hides them, the same as when
            // logged out.
            String language = Initializer.getInstance().locale.getCurrentParamLanguage();
            if(language.equals("ko-KR")){
                mPointsDevideLine.setVisibility(View.VISIBLE);

                mLayoutTravelWriter.setVisibility(View.VISIBLE);
                mLayoutInfluencer.setVisibility(View.VISIBLE);
                mLayoutWishbeenPoint.setVisibility(View.VISIBLE);
                mLayoutCashBackRequest.setVisibility(View.VISIBLE);
                mLayoutCashBackTransfer.setVisibility(View.VISIBLE);

                final TextView travelWriterMenuText = (RobotoTextView) mDrawerLayout.findViewById(R.id.travel_writer_menu_text);
                final ImageView travelWriterMenuImageView = (ImageView) mDrawerLayout.findViewById(R.id.travel_writer_menu_icon);
                // The label follows the same state order as clickTravelWriter: approved writers
                // get the revenue title and point icon; otherwise waiting, denied or apply text
                // appears with the default menu icon.
                if (User.getInstance().isTravelWriter()) {
                    travelWriterMenuText.setText(R.string.title_revenue_of_publish);
                    travelWriterMenuImageView.setImageResource(R.drawable.ico_navigation_point_menu);
                } else {
                    if (User.getInstance().isWaitApprovalTravelWriter()) {
                        travelWriterMenuText.setText(R.string.title_waiting_appoval_travel_writer);
                    } else if (User.getInstance().isDeniedToApplyTravelWriter()) {
                        travelWriterMenuText.setText(R.string.title_denied_to_apply_travel_writer);
                    } else {
                        travelWriterMenuText.setText(R.string.title_apply_travel_writer);
                    }
                    travelWriterMenuImageView.setImageResource(R.drawable.ico_navigation_menu06);
                }

                final TextView influencerMenuText = (RobotoTextView) mDrawerLayout.findViewById(R.id.influencer_menu_text);
                final ImageView influencerMenuImageView = (ImageView) mDrawerLayout.findViewById(R.id.influencer_menu_icon);
                if(User.getInstance().isInfluencer()){
                    influencerMenuText.setText(R.string.title_shared_contents);
                    influencerMenuImageView.setImageResource(R.drawable.ico_navigation_point_menu);
                }else{
                    influencerMenuText.setText(R.string.title_apply_influencer);
                    influencerMenuImageView.setImageResource(R.drawable.ico_navigation_menu06);
                }

                final TextView wishbeenPointMenuText = (RobotoTextView) mDrawerLayout.findViewById(R.id.wishbeen_point_menu_text);
                // The label is the title, " : ", then the total. For example, a total of 1200
                // gives "<title> : 1200". The cash-back label below is built the same way.
                StringBuilder wishbeenPointMenuTitle = new StringBuilder();
                wishbeenPointMenuTitle.append(getResources().getString(R.string.title_wishbeen_point));
                wishbeenPointMenuTitle.append(" : ");
                wishbeenPointMenuTitle.append(User.getInstance().getTotalWbp());
                wishbeenPointMenuText.setText(wishbeenPointMenuTitle.toString());

                final TextView wishbeenCashbackTransferText = (RobotoTextView) mDrawerLayout.findViewById(R.id.wishbeen_cashback_transfer);
                StringBuilder wishbeenCashbackTransferMenuText = new StringBuilder();
                wishbeenCashbackTransferMenuText.append(getResources().getString(R.string.title_wishbeen_cashback_transfer));
                wishbeenCashbackTransferMenuText.append(" : ");
                wishbeenCashbackTransferMenuText.append(User.getInstance().getTotalCashBack());
                wishbeenCashbackTransferText.setText(wishbeenCashbackTransferMenuText.toString());
            } else {
                mPointsDevideLine.setVisibility(View.GONE);

                mLayoutTravelWriter.setVisibility(View.GONE);
                mLayoutInfluencer.setVisibility(View.GONE);
                mLayoutWishbeenPoint.setVisibility(View.GONE);
                mLayoutCashBackRequest.setVisibility(View.GONE);
                mLayoutCashBackTransfer.setVisibility(View.GONE);
            }
        } else {
            Utils.updateIconBadge(this, 0);
            mActionBar.showLeftBtn(R.drawable.ico_top_navigation_00);

            mLayoutMyPage.setVisibility(View.GONE);
            mLayoutMyCounts.setVisibility(View.GONE);

            mLayoutLoginInfo.setVisibility(View.GONE);
            mLayoutLogoutInfo.setVisibility(View.VISIBLE);

            mImgNotification.setVisibility(View.GONE);

            // Logged out, both image views are hidden in favour of the empty placeholders, and
            // tapping the empty cover opens IntroActivity.
            mImgUserThumbnail.setImageURI("");
            mImgUserThumbnail.setVisibility(View.GONE);
            mImgEmptyThumbnail.setVisibility(View.VISIBLE);

            mImgUserCover.setImageURI("");
            mImgUserCover.setVisibility(View.GONE);
            mImgEmptyCover.setVisibility(View.VISIBLE);
            mImgEmptyCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            });

            mPointsDevideLine.setVisibility(View.GONE);

            mLayoutTravelWriter.setVisibility(View.GONE);
            mLayoutInfluencer.setVisibility(View.GONE);
            mLayoutWishbeenPoint.setVisibility(View.GONE);
            mLayoutCashBackRequest.setVisibility(View.GONE);
            mLayoutCashBackTransfer.setVisibility(View.GONE);
        }

        // Login is required here: when checkLogin returns false, the plan screen is not started.
        mLayoutNewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WishBeenUtils.checkLogin(MainActivity.this) == false) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, PlanBasicInfoRegActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Plain menu entries pass their own view id, which setCurrentFragment maps to a fragment
        // class.
        mLayoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });
        mLayoutMyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });
        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        // Flight and cash-back partner both map to CommerceWebViewFragment. The "screen_type"
        // argument (2 here, 3 for cash-back partner) tells them apart.
        mLayoutFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("screen_type", 2);
                setCurrentFragment(v.getId(), bundle);
                sendEvent("sidebar", "button", "flight");
            }
        });


        // These two entries start other screens or the feedback flow. They leave the content
        // fragment and the drawer state unchanged.
        mLayoutAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishBeenUtils.sendFeedback(getBaseActivity());
                sendEvent("sidebar", "button", "feedback");
            }
        });
        mLayoutIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AboutWebviewActivity.class);
                MainActivity.this.startActivity(intent);
                sendEvent("sidebar", "button", "about");
            }
        });

        mLayoutCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutTravelWriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTravelWriter();
            }
        });

        mLayoutInfluencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfluencer();
            }
        });

        mLayoutWishbeenPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutCashBackPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("screen_type", 3);
                setCurrentFragment(v.getId(), bundle);
                sendEvent("sidebar", "button", "cashback_partner");
            }
        });

        mLayoutCashBackRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutCashBackTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });
    }

    /**
     * Starts a menu switch: closes the drawer, moves the active highlight, detaches the old
     * fragment behind a fresh placeholder, and builds the new fragment with the given arguments.
     * The swap itself waits for changeContentFragment. Callers where the drawer is already closed
     * call that method directly instead of relying on the close callback. layoutId is expected to
     * match one of the switch cases, since there is no default branch.
     */
    private void setCurrentFragment(final int layoutId, Bundle bundle) {
        mDrawerLayout.closeDrawer(Gravity.START);
        mActionBar.show();

        // The entry view is cast to ViewGroup so its children, such as icon and text, can be
        // activated together.
        mCurrentLayoutMenu = (ViewGroup) this.findViewById(layoutId);
        mIsMenuChanged = true;

        clearMenu();

        for (int i = 0; i < mCurrentLayoutMenu.getChildCount(); i++) {
            mCurrentLayoutMenu.getChildAt(i).setActivated(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding old content behind a placeholder right away keeps it off screen during the drawer
        // animation. commitAllowingStateLoss lets this transaction run even after the activity
        // state is saved.
        if (mCurrentContentFragment != null) {
            fragmentTransaction.detach(mCurrentContentFragment);
        }
        mDummyFragment = new DummyFragment();
        fragmentTransaction.replace(R.id.content_frame, mDummyFragment);
        fragmentTransaction.commitAllowingStateLoss();

        switch (layoutId) {
            case R.id.layout_home:
                mCurrentContentFragment = new HomeFragment();
                break;
            case R.id.layout_myPage:
                mCurrentContentFragment = new MyPageFragment();
                break;
            case R.id.layout_setting:
                mCurrentContentFragment = new SettingFragment();
                break;
            case R.id.layout_campaign:
                mCurrentContentFragment = new CampaignsFragment();
                break;
            case R.id.layout_cashback_request:
                mCurrentContentFragment = new CashBackRequestFragment();
                break;
            case R.id.layout_cashback_transfer:
                mCurrentContentFragment = new CashBacksFragment();
                break;
            case R.id.layout_wishbeen_point:
                mCurrentContentFragment = new WishBeenPointsFragment();
                break;
            case R.id.layout_cashback_partner:
            case R.id.layout_flight:
                mCurrentContentFragment = new CommerceWebViewFragment();
                break;
            case R.id.layout_influencer:
                mCurrentContentFragment = new InfluencerRevenuesFragment();
                break;
            case R.id.layout_travel_writer:
                mCurrentContentFragment = new TravelWriterRevenuesFragment();
                break;
        }

        // bundle may be null for entries that take no arguments.
        mCurrentContentFragment.setArguments(bundle);
    }

    /************************************************************
     * Override Methods
     ************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: every drawer view is looked up before resetDrawer, which dereferences
        // them. The service is then bound, and the start entry is selected and swapped in
        // directly.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mDrawerLayout = setLeftSlideMenu(R.layout.layout_main_menu);
        if (mDrawerListener != null) {
            mDrawerLayout.addDrawerListener(mDrawerListener);
        }

        mActionBar = setDefaultTopActionBar(true);
        // When logged in, the left button first refreshes User and rebuilds the drawer so counts
        // and images are current, then opens the drawer. When logged out, it opens the drawer at
        // once.
        mActionBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogined()) {   //refresh logined user info
                    User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>(){
                        @Override
                        public void onEvent(Void aVoid) {
                            resetDrawer();
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    });

                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        mImgUserThumbnail = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_user_thumbnail);
        mImgEmptyThumbnail = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_empty_thumbnail);
        mImgUserCover = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_user_cover);
        mImgEmptyCover = (ImageView) mDrawerLayout.findViewById(R.id.img_empty_cover);

        mLayoutNotification = mDrawerLayout.findViewById(R.id.layout_notification);
        mImgNotification = mDrawerLayout.findViewById(R.id.img_notification);

        mLayoutLoginInfo = mDrawerLayout.findViewById(R.id.layout_login_info);
        mLayoutLogoutInfo = mDrawerLayout.findViewById(R.id.layout_logout_info);

        mTxtNickName = (TextView) mDrawerLayout.findViewById(R.id.txt_nickName);
        mTxtEmail = (TextView) mDrawerLayout.findViewById(R.id.txt_email);

        mLayoutNewPlan = mDrawerLayout.findViewById(R.id.layout_new_plan);

        mLayoutMyCounts = mDrawerLayout.findViewById(R.id.layout_myCounts);
        mLayoutMyPlanCnt = mDrawerLayout.findViewById(R.id.layout_myPlanCnt);
        mLayoutBookmarkCnt = mDrawerLayout.findViewById(R.id.layout_bookmarkCnt);
        mLayoutDownloadCnt = mDrawerLayout.findViewById(R.id.layout_downloadCnt);
        mLayoutPostCnt = mDrawerLayout.findViewById(R.id.layout_postCnt);
        mLayoutWishboardCnt = mDrawerLayout.findViewById(R.id.layout_wishboardCnt);
        mTxtMyPlanCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_myPlanCnt);
        mTxtBookmarkCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_bookmarkCnt);
        mTxtDownloadCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_downloadCnt);
        mTxtPostCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_postCnt);
        mTxtWishboardCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_wishboardCnt);

        mLayoutHome = mDrawerLayout.findViewById(R.id.layout_home);
        mLayoutMyPage = mDrawerLayout.findViewById(R.id.layout_myPage);
        mLayoutSetting = mDrawerLayout.findViewById(R.id.layout_setting);

        mLayoutFlight = mDrawerLayout.findViewById(R.id.layout_flight);
        mLayoutAsk = mDrawerLayout.findViewById(R.id.layout_ask);
        mLayoutIntroduce = mDrawerLayout.findViewById(R.id.layout_introduce);

        mLayoutCampaign = mDrawerLayout.findViewById(R.id.layout_campaign);

        mLayoutTravelWriter = mDrawerLayout.findViewById(R.id.layout_travel_writer);
        mLayoutInfluencer = mDrawerLayout.findViewById(R.id.layout_influencer);
        mLayoutCashBackPartner = mDrawerLayout.findViewById(R.id.layout_cashback_partner);
        mLayoutWishbeenPoint = mDrawerLayout.findViewById(R.id.layout_wishbeen_point);
        mLayoutCashBackRequest = mDrawerLayout.findViewById(R.id.layout_cashback_request);
        mLayoutCashBackTransfer = mDrawerLayout.findViewById(R.id.layout_cashback_transfer);

        mPointsDevideLine = mDrawerLayout.findViewById(R.id.main_menu_points_devide_line);

        resetDrawer();

        bindService();

        // The start fragment is swapped in immediately instead of waiting for a drawer-closed
        // callback.
        setCurrentFragment(START_MENU_RES_ID, null);
        changeContentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the URI and notification processors' checks on every start, including when
        // returning from other screens.
        UriProcessor.checkAndStart(this);
        NotiProcessor.checkAndStart(this);
    }

    @Override
    public void onDestroy() {
        // Unbinds before the base teardown. The mIsBound guard makes this a no-op if binding never
        // happened.
        unbindService();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always gets consumed here: an open drawer closes; otherwise a non-home screen
        // returns to home; and on home the exit dialog appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            } else {
                if (!(mCurrentContentFragment instanceof HomeFragment)) {
                    setCurrentFragment(R.id.layout_home, null);
                    changeContentFragment();
                } else {
                    showCloseDialog();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /************************************************************
     * Broadcast Event Listeners
     ************************************************************/
    @Override
    public void onSignCompleted(boolean isRestoredArchive) {
        // After sign-in the drawer is rebuilt for the new user. Content returns to home unless an
        // archive was restored.
        mDrawerLayout.closeDrawer(Gravity.START);

        resetDrawer();

        if (!isRestoredArchive) {
            setCurrentFragment(R.id.layout_home, null);
            changeContentFragment();
        }
    }

    @Override
    public void onNotification(int notiCnt) {
        // The count is stored in User first because resetDrawer reads it from there.
        User.getInstance().setNotiCnt(notiCnt);
        resetDrawer();
    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand type) {
        // Every update type triggers the same full User refresh followed by a drawer rebuild. The
        // type argument is not consulted.
        User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>(){
            @Override
            public void onEvent(Void aVoid) {
                resetDrawer();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored. For both request codes, the first path in
        // "listImagePath" is resized into a temp upload file and sent. On success, User is
        // refreshed and the drawer is rebuilt. Only the profile upload also sets PARAM_COMMIT to
        // true.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 30) {
            String srcFilePath = data.getStringArrayListExtra("listImagePath").get(0);
            File srcFile = new File(srcFilePath);

            // A random UUID file name keeps successive uploads from overwriting each other's temp
            // file.
            String destFilePath = Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + UUID.randomUUID();
            File destFile = new File(destFilePath);

            File resultFile = ImageUtils.resizeImage(srcFile, destFile, 1280);

            HashMap<UUID, Object> params = new HashMap<>();
            params.put(MyPageRequester.ProfileImageUpload.PARAM_COMMIT, Boolean.TRUE);
            params.put(MyPageRequester.ProfileImageUpload.PARAM_FILE, resultFile);

            MyPageRequester.ProfileImageUpload req = new MyPageRequester.ProfileImageUpload(MainActivity.this, params);
            req.req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>(){
                        @Override
                        public void onEvent(Void aVoid) {
                            resetDrawer();
                        }
                    });
                }
            });
        } else if (requestCode == 31) {
            String srcFilePath = data.getStringArrayListExtra("listImagePath").get(0);
            File srcFile = new File(srcFilePath);

            String destFilePath = Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + UUID.randomUUID();
            File destFile = new File(destFilePath);

            File resultFile = ImageUtils.resizeImage(srcFile, destFile, 1280);

            HashMap<UUID, Object> params = new HashMap<>();
            params.put(MyPageRequester.CoverImageUpload.PARAM_FILE, resultFile);

            MyPageRequester.CoverImageUpload req = new MyPageRequester.CoverImageUpload(MainActivity.this, params);
            req.req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>(){
                        @Override
                        public void onEvent(Void aVoid) {
                            resetDrawer();
                        }
                    });
                }
            });
        }
    }

    /************************************************************
     * Menu Button Listener
     ************************************************************/
    public void clickTravelWriter() {
        if(User.getInstance().isTravelWriter()){
            setCurrentFragment(R.id.layout_travel_writer, null);
        }else{
            if (User.getInstance().isWaitApprovalTravelWriter()) {
                dialogs.showSimpleDialog(R.string.message_waiting_approval_travel_writer_by_admin);
            } else if (User.getInstance().isDeniedToApplyTravelWriter()) {
                dialogs.showSimpleDialog(R.string.message_denied_to_apply_travel_writer_by_admin);
            }else { //Plan 작가 신청이 가능할 경우
                if (!User.getInstance().getStateConnectedEmail().equals("connected")) {   //이메일 인증 받지 않은 경우
                    getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
                } else {
                    startActivity(new Intent(getBaseActivity(), ApplyTravelWriterActivity.class));
                }
            }
        }
    }

    /**
     * Influencers see their revenue screen; anyone else is sent to the application screen.
     */
    public void clickInfluencer() {

        if(User.getInstance().isInfluencer()){
            setCurrentFragment(R.id.layout_influencer, null);
        }else{
            startActivity(new Intent(getBaseActivity(), ApplyInfluencerActivity.class));
        }
    }

    /************************************************************
     * Other Methods
     ************************************************************/
    public void bindService() {
        Intent bindIntent = new Intent(this, PlanDownloadService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public void unbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Keeps a direct reference to the service taken from its LocalBinder. The reference goes back
     * to null when the connection drops.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            mPlanDownloadService = ((PlanDownloadService.LocalBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mPlanDownloadService = null;
        }
    };

    /**
     * The message depends on whether a download is running. On confirm, the state is checked again
     * because downloads may have finished or started while the dialog was open. Running downloads
     * are stopped, the application's isStarted flag is cleared, and the activity finishes.
     */
    public void showCloseDialog() {
        int msgResId;
        if (mPlanDownloadService != null && mPlanDownloadService.isDownloading()) {
            msgResId = R.string.message_032;
        } else {
            msgResId = R.string.message_022;
        }

        dialogs.showConfirmDialog(msgResId, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                if (mPlanDownloadService != null && mPlanDownloadService.isDownloading()) {
                    mPlanDownloadService.stopAll();
                }
                BaseWishBeenApplication.isStarted = false;
                finish();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Request code for the restart PendingIntent. With FLAG_CANCEL_CURRENT, any earlier pending
     * intent with the same code and intent is cancelled and replaced.
     */
    private static final int MAGICAL_NUMBER = 987123;
    /**
     * Flushes cookies to storage, using CookieSyncManager before Lollipop and CookieManager.flush
     * after, so they survive the process exit. It then schedules StartUpActivity through
     * AlarmManager 100 ms ahead and kills the process with finish and System.exit, leaving the
     * alarm to relaunch the app.
     */
    public void restartApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        Intent intent = new Intent(getApplicationContext(), StartUpActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), MAGICAL_NUMBER, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
        finish();
        System.exit(0);
    }
}
