/*
 * Asks Facebook for the "publish_actions" permission as soon as it is created. It finishes when
 * the SDK reports success or cancel, and errors go to handleException. It never calls setResult,
 * so a launching activity gets RESULT_CANCELED and must rely on its own state.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrilin.wishbeen.common.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Publish 권한을 얻는다.
 */
public class PublishPermissionGetterActivity extends BaseActivity {
    /**
     * Public so FacebookAccessTokenGetterActivity can look for this name among the granted
     * permissions.
     */
    public static String PUBLISH_ACTIONS = "publish_actions";
    private static List<String> PERMISSIONS_FOR_PUBLISH = Arrays.asList(PUBLISH_ACTIONS);
    private CallbackManager mCallbackManager;
    private LoginManager mLoginManager;

    /**
     * 결과처리
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            handleException(error);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must reach the SDK so that mFacebookCallback runs and the activity finishes.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginManager = LoginManager.getInstance();
        // Uses the installed Facebook app when it is present, and the web dialog otherwise.
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mCallbackManager = CallbackManager.Factory.create();

        // The callback is registered before the login call so the result is delivered to it.
        mLoginManager.registerCallback(mCallbackManager, mFacebookCallback);
        mLoginManager.logInWithPublishPermissions(this, PERMISSIONS_FOR_PUBLISH);
    }
}
