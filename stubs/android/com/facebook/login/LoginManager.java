/* Stand-in for the Facebook login SDK: starts the login screen (FacebookActivity of this folder)
 * and hands its answer to the callback the app registered. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager sInstance;
    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * The behavior is stored but never read, so every login opens the same screen. The SDK uses it
     * to choose between the native app and a web dialog.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any result other than OK with data goes to onCancel, so onError is never called
                // by this stub. The SDK reports failed logins through onError.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                List<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                        data.getStringExtra(FacebookActivity.EXTRA_USER_ID), new HashSet<>(granted));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /**
     * Read and publish logins are the same call here, with no check on the kind of permission. The
     * SDK throws a FacebookException when a read login is given a publish permission, or the
     * reverse.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Only the token is cleared. The SDK's logout also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
