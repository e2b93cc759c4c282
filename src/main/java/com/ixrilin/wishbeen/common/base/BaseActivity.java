/*
 * A base screen that wraps every content view in a WishBeenFrameLayout, which then hosts the
 * loading view, action bars and side menu. onCreate sets up dialogs, the broadcast handler, the
 * permission requester and Firebase Analytics, so methods that use these need onCreate to have run
 * first. A static list records live activities and finishes the second-oldest once more than
 * LIMIT_SCREEN_CNT are open. Activity results are passed down to nested fragments that carry the
 * IHandleActivityResult marker. Each resume may run a one-time on/off status check that restarts
 * the app's startup activity.
 */
package com.ixrilin.wishbeen.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.base.frame.WishBeenFrameLayout;
import com.ixrilin.wishbeen.common.base.permissions.PermissionRequester;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.common.visible.animation.VisibleAnimation;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.NetworkStatusChecker;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity
        implements ScreenPage, BroadcastHandler.IBroadCastReceiver{
    /**
     * Once the tracked list holds more than this many activities, onCreate finishes the one at
     * index 1.
     */
    public static int LIMIT_SCREEN_CNT = 7;
    /**
     * Shared by all instances, in order of creation; entries are removed in onDestroy.
     */
    private static List<Activity> listActiveActivities = new ArrayList<>();
    /**
     * A marker: only fragments that implement it receive forwarded activity results.
     */
    public interface IHandleActivityResult{}

    private WishBeenFrameLayout mWishBeenFrameLayout;
    public PermissionRequester permissionRequester;
    public Dialogs dialogs;
    private BroadcastHandler mBroadCastHandler;

    /**
     * Starts true, so a screen counts as paused until its first onResume.
     */
    private boolean isPaused = true;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each overload builds a new frame layout and replaces the field, so action bars and loading
     * views from an earlier call are no longer reachable through this activity.
     */
    @Override
    public void setContentView(int layoutResID) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(layoutResID);

        super.setContentView(mWishBeenFrameLayout);
        WishBeenUtils.setServerEnv(this);
    }

    @Override
    public void setContentView(View view) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(view);

        super.setContentView(mWishBeenFrameLayout);
        WishBeenUtils.setServerEnv(this);
    }

    /**
     * The layout params apply to the wrapping frame, not to the given view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(view);
        super.setContentView(mWishBeenFrameLayout, layoutParams);
        WishBeenUtils.setServerEnv(this);
    }

    /**
     * Calls made before onCreate has created the handler are silently ignored.
     */
    public void addBroadCastReceiver(BroadcastHandler.IBroadCastReceiver receiver){
        if(mBroadCastHandler != null) mBroadCastHandler.addBroadCastReceiver(receiver);
    }

    public void removeBroadCastReceiver(BroadcastHandler.IBroadCastReceiver receiver){
        mBroadCastHandler.removeBroadCastReceiver(receiver);
    }

    @Override
    public void showLoadingView() {
        showLoadingView(true);
    }

    /**
     * Before any setContentView there is no frame, and the call does nothing.
     */
    public void showLoadingView(boolean blockTouch) {
        if(mWishBeenFrameLayout == null)return;
        mWishBeenFrameLayout.showLoadingView(blockTouch);
    }

    public void hideLoadingView(){
        if(mWishBeenFrameLayout == null)return;
        mWishBeenFrameLayout.hideLoadingView();
    }

    public boolean isLoadingViewShowing(){
        return mWishBeenFrameLayout.isLoadingViewShowing();
    }

    public DrawerLayout setLeftSlideMenu(int layoutId){
        return mWishBeenFrameLayout.setLeftSlideMenu(layoutId);
    }


    public WishBeenFrameLayout getFrameLayout() {

        return mWishBeenFrameLayout;
    }

    /**
     * These action bar methods need setContentView to have run first, since they use the frame
     * without a null check. In overlay mode the bar gets a top DrawAnimation whose hidden size is
     * the platform action bar height; otherwise it has no animation config.
     */
    public WishBeenDefaultActionBar setDefaultTopActionBar(boolean isOverlayer){
        WishBeenDefaultActionBar defaultActionBar = new WishBeenDefaultActionBar(this, DrawAnimation.Position.TOP);

        if(isOverlayer) {
            DrawAnimation config = new DrawAnimation(DrawAnimation.Position.TOP);
            config.setHiddenSize(getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height));
            defaultActionBar.setConfig(config);
        }else {
            defaultActionBar.setConfig(null);
        }

        defaultActionBar.setOverlay(isOverlayer);
        mWishBeenFrameLayout.addActionBar(defaultActionBar);
        return defaultActionBar;
    }

    /**
     * Unlike the default bar, this one inflates the given layout id and adds a shadow.
     */
    public WishBeenActionBar setTopActionBar(int id, boolean isOverlayer){
        WishBeenActionBar actionBar = new WishBeenActionBar(this, DrawAnimation.Position.TOP);
        actionBar.setOverlay(isOverlayer);

        if(isOverlayer) {
            DrawAnimation config = new DrawAnimation(DrawAnimation.Position.TOP);
            config.setHiddenSize(getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height));
            actionBar.setConfig(config);
        }else {
            actionBar.setConfig(null);
        }

        actionBar.setView(id);
        actionBar.setShadow();
        mWishBeenFrameLayout.addActionBar(actionBar);
        return actionBar;
    }

    /**
     * Always an overlay bar with a default DrawAnimation for its position, appended after any
     * existing bars.
     */
    public WishBeenActionBar addActionBar(int id, DrawAnimation.Position position){
        WishBeenActionBar actionBar = new WishBeenActionBar(this, position);
        actionBar.setOverlay(true);
        actionBar.setView(id);

        DrawAnimation config = new DrawAnimation(position);
        actionBar.setConfig(config);

        mWishBeenFrameLayout.addActionBar(actionBar);
        return actionBar;
    }

    /**
     * Inserted at the given index with the caller's config, which is used as given.
     */
    public WishBeenActionBar addActionBar(int id, int index, DrawAnimation.Position position, VisibleAnimation config){
        WishBeenActionBar actionBar = new WishBeenActionBar(this, position);
        actionBar.setOverlay(true);
        actionBar.setView(id);
        actionBar.setConfig(config);
        mWishBeenFrameLayout.addActionBar(index,actionBar);
        return actionBar;
    }

    public WishBeenActionBar addActionBar(View view, DrawAnimation.Position position){
        WishBeenActionBar actionBar = new WishBeenActionBar(this, position);
        actionBar.setOverlay(true);
        actionBar.setView(view);

        DrawAnimation config = new DrawAnimation(position);
        actionBar.setConfig(config);

        mWishBeenFrameLayout.addActionBar(actionBar);
        return actionBar;
    }

    public WishBeenActionBar addActionBar(View view, int index, DrawAnimation.Position position, VisibleAnimation config){
        WishBeenActionBar actionBar = new WishBeenActionBar(this, position);
        actionBar.setOverlay(true);
        actionBar.setView(view);

        actionBar.setConfig(config);
        mWishBeenFrameLayout.addActionBar(index,actionBar);
        return actionBar;
    }

    /**
     * Returns null when the index is past the end; for example, with two bars at this position,
     * index 2 gives null.
     */
    public WishBeenActionBar getActionBar(int index, DrawAnimation.Position position){
        List<WishBeenActionBar> actionBars = mWishBeenFrameLayout.getActionBar(position);
        if(actionBars.size() <= index)return null;
        return actionBars.get(index);
    }

    public List<WishBeenActionBar> getActionBar(DrawAnimation.Position position){
        return mWishBeenFrameLayout.getActionBar(position);
    }

    /**
     * Assumes at least one top bar has already been added.
     */
    public WishBeenActionBar getTopActionBar(){
        List<WishBeenActionBar> wishBeenActionBars = mWishBeenFrameLayout.getActionBar(DrawAnimation.Position.TOP);
        return wishBeenActionBars.get(0);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * super runs first, then every top-level fragment is walked, and its children are walked
     * recursively through handleResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    handleResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * The low 16 bits are kept because FragmentActivity puts fragment bookkeeping in the upper
     * bits; for example, 0x10005 becomes 5. Children are searched even when the parent fragment
     * lacks the marker.
     */
    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data){
        if(fragment instanceof IHandleActivityResult){
            fragment.onActivityResult(0xFFFF & requestCode, resultCode, data);
        }
        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment child : fragments){
                if(child!=null){
                    handleResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Editor and crop screens are kept out of the list, so they neither count toward the limit
        // nor get finished by it.
        if(this instanceof ImageEditorActivity || this instanceof ImageCropActivity){
            String testPack = BaseWishBeenApplication.packageName;
        }else{
            listActiveActivities.add(this);
        }


        // The check runs right after the add: the eighth tracked activity makes the size 8, which
        // is more than 7, so entry 1 is finished and entry 0 survives.
        if(listActiveActivities.size() > LIMIT_SCREEN_CNT) listActiveActivities.get(1).finish();

        BaseWishBeenApplication.currentActivity = this;

        Initializer.getInstance().locale.setContextLocale(this);

        dialogs = new Dialogs(this);
        // This activity is registered as its own receiver before the handler starts, and onDestroy
        // stops the handler.
        mBroadCastHandler = new BroadcastHandler(this);
        mBroadCastHandler.addBroadCastReceiver(this);
        mBroadCastHandler.start();
        permissionRequester = new PermissionRequester(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Logs a single event named "ga" with category, action and label params; it needs onCreate to
     * have set the analytics instance.
     */
    public void sendEvent(String category, String action, String label){
        Bundle bundle = new Bundle();
        bundle.putString("category",category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent("ga", bundle);
    }

    public void sendEventToAnalytics(String eventName, Bundle params){
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        // Set again here so that, after navigating back, it points to the screen now in front.
        BaseWishBeenApplication.currentActivity = this;

        checkOnOffStatus();

        // Cleared only after the status check, so isPaused() is still true while checkOnOffStatus
        // runs.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The loading view is hidden before stopping, so it is not left showing when the user
        // returns.
        hideLoadingView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown: stop broadcasts, leave the active list, then recycle the frame's view tree
        // before super.
        mBroadCastHandler.stop();
        listActiveActivities.remove(this);
        Utils.recursiveRecycle(mWishBeenFrameLayout);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the requester created in onCreate.
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }

    @Override
    public void handleException(Exception e, OnDialogBtnClickListener listener) {
        // Both the in-layout loading view and the loading dialog are hidden before the error
        // dialog appears.
        hideLoadingView();
        dialogs.hideLoadingDialog();
        dialogs.showErrorDialog(e, listener);
    }

    @Override
    public void handleException(final Exception e) {
        handleException(e, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // With the default listener, dismissing the error dialog closes the screen only
                // for network errors.
                if (e instanceof NetworkException){
                    finish();
                }
            }
        });
    }

    /**
     * checkOnOffStatus sends this request-finish broadcast before starting the startup activity.
     */
    @Override
    public void onRequestFinish() {
        finish();
    }

    @Override
    public void onLocalChanged() {
        finish();
    }

    /**
     * The broadcast callbacks below do nothing by default; subclasses override the ones they need.
     */
    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand command) {

    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {

    }

    @Override
    public void onNotification(int nofiticationCount) {

    }

    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand command) {

    }

    @Override
    public void onPlanDownloaded(int id, int curposition, String realUrl, int totalCount, int isSuccess) {

    }

    @Override
    public void onOfflinePlanDeleted() {

    }

    @Override
    public void onSignCompleted(boolean success) {

    }

    @Override
    public void onSpotUpdated(String spotId, int position) {

    }

    @Override
    public void onServiceUpdated(String serviceId) {

    }

    @Override
    public void onCommonBroadcast(int commandType, Object data) {

    }

    @Override
    public FragmentManager getScreenFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Static, so once one activity succeeds no activity runs the check again in this process. It
     * is set only on success, so a failed or skipped check repeats on every resume.
     */
    private static boolean isAlreadyCheckedOnOffStatus = false;
    private void checkOnOffStatus(){
        if(isAlreadyCheckedOnOffStatus) return;
        // The check runs only after the application has started and while onOffStatus equals 2.
        if(!BaseWishBeenApplication.isStarted || Initializer.getInstance().onOffStatus != 2)
            return;

        try {
            // This is called before showLoadingView, so a NetworkException thrown here leaves no
            // loading view on screen; the catch ignores it.
            new NetworkStatusChecker(this).check();
            showLoadingView();
            new InitRequester.VersionInfo(this).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    isAlreadyCheckedOnOffStatus = true;
                    hideLoadingView();
                    BroadcastHandler.sendRequestFinish(BaseActivity.this);
                    Intent i = new Intent(BaseActivity.this, BaseWishBeenApplication.getInstance().getStartupActivityClass());
                    startActivity(i);
                }
            });
        }catch (NetworkException e){

        }
    }

    /**
     * The activity finishes and then restarts with its own intent, so it is rebuilt with the same
     * extras.
     */
    public void refresh(){
        finish();
        startActivity(getIntent());
    }

    /**
     * Uses the default parent, no extra padding and no extra click callback.
     */
    public void setBtnGoToTop(RecyclerView listContent, VisibleLayoutController visibleLayoutController){
        setBtnGoToTop(null, listContent, visibleLayoutController, 0, null);
    }
    public void setBtnGoToTop(FrameLayout parentView,final RecyclerView listContent, final VisibleLayoutController visibleLayoutController, int bottomPadding, final DefaultEventListener<Void> onClickListener){
        // With no parent given, the window content view is used, but only if it is a FrameLayout;
        // otherwise the method returns without adding a button.
        if(parentView == null) {
            View contentView = findViewById(android.R.id.content);
            if (contentView == null) return;
            if (!(contentView instanceof FrameLayout)) return;
            parentView = (FrameLayout) contentView;
        }


        VisibleLayout btnGoToTopView = WishBeenUtils.createBtnGoToTopView(parentView);
        int defaultBottomPadding = btnGoToTopView.getPaddingBottom();
        // The extra padding is given in dp and converted with Utils.getPixelFormDp, then added to
        // the button view's existing bottom padding.
        defaultBottomPadding += Utils.getPixelFormDp(this, bottomPadding);
        btnGoToTopView.setPadding(btnGoToTopView.getPaddingLeft(), btnGoToTopView.getPaddingTop(), btnGoToTopView.getPaddingRight(), defaultBottomPadding);
        visibleLayoutController.addVisibleLayout(btnGoToTopView,false);
        btnGoToTopView.findViewById(R.id.btn_go_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling stops first so a running fling does not carry on after the jump to
                // position 0.
                listContent.stopScroll();
                listContent.getLayoutManager().scrollToPosition(0);
                // The controller is told to scroll up after the jump, and the optional callback
                // runs last with a null event.
                visibleLayoutController.scrollUp();

                if(onClickListener != null) onClickListener.onEvent(null);
            }
        });
    }

}
