/*
 * Runs a Facebook login with read permissions and hands the access token and Facebook user id back
 * to its caller. onCreate shows an empty FrameLayout, initializes the SDK, registers
 * mFacebookCallback through a CallbackManager and starts the read login. onActivityResult feeds
 * results to that CallbackManager, which calls mFacebookCallback. On success the granted
 * permissions are checked against PERMISSIONS_FOR_READ. If one is missing, the grants are revoked,
 * the SDK is logged out and the user chooses to retry or close. Otherwise returnData returns
 * RESULT_OK with "uuid" and "accessToken". An AccessTokenTracker logs the SDK out on each token
 * change.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 페이스북 엑세스토큰 얻기
 */
public class FacebookAccessTokenGetterActivity extends BaseActivity {
    /**
     * Request code for PublishPermissionGetterActivity. When that request returns,
     * onActivityResult returns the token that was already captured.
     */
    public static final int ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION = 1;
    /**
     * Every login must grant these. The list order sets which missing permission is found first.
     */
    private static List<String> PERMISSIONS_FOR_READ = Arrays.asList("public_profile", "email");
    private CallbackManager mCallbackManager;
    private LoginManager mLoginManager;
    /**
     * Set in onSuccess. returnData reads it, so it must only run after a successful login.
     */
    private AccessToken mCurrentAccessToken;
    private AccessTokenTracker mAccessTokenTracker;

    /**
     * 결과를 리턴한다.
     */
    private void returnData() {
        // The Facebook user id goes back under the "uuid" key.
        String token = mCurrentAccessToken.getToken();
        String uuid = mCurrentAccessToken.getUserId();

        Intent data = new Intent();
        data.putExtra("uuid", uuid);
        data.putExtra("accessToken", token);
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * 필수권한이 다 허가되어 있는지 확인한다.
     */
    private boolean checkRequirementPermissions(Set<String> permissions) {
        boolean result = true;
        // For each required permission, scans the granted set. Example: with granted
        // {public_profile}, "email" at i=1 is not found, so result becomes false.
        for (int i=0;i<PERMISSIONS_FOR_READ.size();i++) {
            String readPermission = PERMISSIONS_FOR_READ.get(i);
            boolean isPermitted = false;
            for (String item : permissions) {
                if (readPermission.equals(item)) {
                    isPermitted = true;
                    break;
                }
            }

            if (!isPermitted) {
                result = false;
                // 권한 취소
                showLoadingView();
                // DELETE /me/permissions revokes this token's grants. The callback runs when the
                // request completes, whether it succeeds or fails, and it then logs out and shows
                // the choice.
                GraphRequest deletePermRequest = new GraphRequest(mCurrentAccessToken, "/me/permissions", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        LoginManager.getInstance().logOut();
                        // Confirm hides the loading view and repeats the read login. Cancel
                        // finishes without a result, so the caller gets RESULT_CANCELED.
                        dialogs.showConfirmDialog(R.string.message_010, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                hideLoadingView();
                                logInWithReadPermissions();
                            }
                        }, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
                    }
                });
                deletePermRequest.executeAsync();
                // Only one revoke request and one dialog are issued, even when several permissions
                // are missing.
                break;
            }
        }
        return result;
    }

    /**
     * publish 권한을 요청한다.
     */
    private boolean checkPublishPermission(Set<String> permissions) {
        // Returns true when "publish_actions" is granted. Otherwise it opens the publish getter
        // and returns false, and returnData then runs from onActivityResult.
        boolean isPublishPermit = false;
        for (String item : permissions) {
            if (item.equals(PublishPermissionGetterActivity.PUBLISH_ACTIONS)) {
                isPublishPermit = true;
            }
        }
        if (!isPublishPermit) {
            // publish 퍼미션을 별도로 요청한다.
            logInWithPublishPermissions();
            return false;
        }
        return true;
    }

    /**
     * 결과처리
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            mCurrentAccessToken = loginResult.getAccessToken();

            // 필수 권한이 있는지 확인
            if (!checkRequirementPermissions(mCurrentAccessToken.getPermissions())) {
                // The revoke request and dialog now decide what happens, so the activity stays
                // open with no result yet.
                return;
            }

            // Access Token을 반환한다.
            returnData();
        }

        @Override
        public void onCancel() {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            handleException(error);
        }
    };

    /**
     * Facebook 읽기 권한 요청
     */
    private void logInWithReadPermissions() {
        mLoginManager.logInWithReadPermissions(this, PERMISSIONS_FOR_READ);
    }

    /**
     * Facebook Publish 권한 요청
     */
    private void logInWithPublishPermissions() {
        Intent intent = new Intent(this, PublishPermissionGetterActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION);
    }

    /***********************************************Override**************************************************/

    @Override
    public void finish() {
        super.finish();
        // Zero animations make this mostly blank screen close without a visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result must reach the SDK, or mFacebookCallback is never called and the login
        // never completes.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Returns the stored token whatever resultCode the publish getter gave.
        if (requestCode == ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION) {
            // 결과를 반환
            returnData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        // The SDK is initialized before LoginManager is used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mLoginManager = LoginManager.getInstance();

        mCallbackManager = CallbackManager.Factory.create();
        // The callback is registered before the login starts, so the first result is not lost.
        mLoginManager.registerCallback(mCallbackManager, mFacebookCallback);

        // AccessTokenTracker starts tracking when it is constructed. mCurrentAccessToken keeps the
        // token object captured in onSuccess for returnData.
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // 항상 로그아웃을 시킨다.
                mLoginManager.logOut();
            }
        };

        // 최초 접근
        logInWithReadPermissions();
    }

    @Override
    public void onDestroy() {
        // Unregisters the tracker so it stops receiving token changes after this activity is gone.
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }
}
