/*
 * Runs Google sign-in with no screen of its own and hands a server auth code back to whichever
 * activity started it. onCreate reads the "isSignOut" extra, builds a GoogleApiClient that asks
 * for email and profile scopes plus a server auth code for the application's web OAuth client ID,
 * and launches the sign-in intent at once under RC_SIGN_IN. The result arrives in
 * onActivityResult. In sign-out mode access is revoked and RESULT_OK is returned with no data;
 * otherwise the auth code goes back in the "code" extra. A connection failure shows a dialog that
 * closes the activity when dismissed.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.io.IOException;

public class GoogleAccessTokenGetterActivity extends BaseActivity {

    /**
     * Used both for the sign-in intent and for the consent intent started in RetrieveTokenTask, so
     * onActivityResult handles both results the same way.
     */
    private static final int RC_SIGN_IN = 1;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onCreate. Sign-out still goes through signIn first, because onCreate always calls it;
     * revocation happens only when that result comes back.
     */
    private boolean isSignOut = false;

    /**
     * Registered through enableAutoManage, so it fires for this activity's auto-managed
     * connection; it shows the ConnectionResult text and finishes when the user dismisses the
     * dialog.
     */
    private GoogleApiClient.OnConnectionFailedListener mFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            dialogs.showSimpleDialog(result.toString(), new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    };

    /**
     * GoogleAuthUtil.clearToken blocks, so it runs on an AsyncTask worker thread. Every checked
     * exception is rethrown as a RuntimeException, so a failure is not handled here.
     */
    private void clearToken(String accessToken) {
        AsyncTask<String, Void, Void> execute = new AsyncTask<String, Void, Void>() {
            @Override
            public Void doInBackground(String... params) {
                final String token = params[0];

                try {
                    GoogleAuthUtil.clearToken(getApplicationContext(), token);
                } catch (GooglePlayServicesAvailabilityException e) {
                    throw new RuntimeException(e);
                } catch (GoogleAuthException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                return null;
            }
        };

        execute.execute(accessToken);
    }

    /**
     * On success the account's server auth code is returned under "code" with RESULT_OK. On
     * failure no result is set, so the caller gets Android's default RESULT_CANCELED.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if(result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String tokenId = acct.getServerAuthCode();
            Intent intent = new Intent();
            intent.putExtra("code", tokenId);
            
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            finish();
        }
    }


    private void signOut() {
        // The revoke call is not awaited; the caller finishes the activity right after issuing it.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
    }


    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    /**
     * Every close path, including the dialogs and the token task, goes through here, so this
     * transient screen never plays an exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RC_SIGN_IN) {
            // In sign-out mode the returned data is ignored, whether or not the user completed
            // sign-in.
            if(isSignOut) {
                signOut();
                setResult(RESULT_OK);
                finish();
            }
            else {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSignOut = getIntent().getBooleanExtra("isSignOut", false);

        // Only the sign-in path gets a placeholder layout with a loading view; sign-out runs
        // without setting any content view.
        if(!isSignOut) {
            setContentView(new FrameLayout(this));
            showLoadingView();
        }

        // requestServerAuthCode needs the web client ID so the resulting code can be exchanged by
        // a server.
        String serverClientId = BaseWishBeenApplication.getInstance().getGoogleWebOauthClientId();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("email"), new Scope("profile"))
                .requestServerAuthCode(serverClientId)
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, mFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signIn();
    }

    /**
     * Fetches an OAuth2 access token for an account email off the main thread. It returns either
     * the token string or the exception that stopped it, and onPostExecute tells the two apart by
     * type: a String is returned under "accessToken", anything else is shown as text in a dialog.
     */
    public class RetrieveTokenTask extends AsyncTask<String, Void, Object> {
        
        private RetrieveTokenTask() {
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(o instanceof String) {
                Intent intent = new Intent();
                intent.putExtra("accessToken", o.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                dialogs.showSimpleDialog(o.toString(), new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }
        }

        @Override
        public Object doInBackground(String... params) {
            String mEmail = params[0];
            // GoogleAuthUtil expects "oauth2:" followed by space-separated scope URLs.
            String mScope = "oauth2:" + "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email";


            String token;
            try {
                Context context = getApplicationContext();
                token = GoogleAuthUtil.getToken(context, mEmail, mScope);
                // The token is evicted from the cache right after it is fetched, so the next
                // getToken call gets a fresh one; the value already fetched is still returned.
                clearToken(token);

                return token;
            } catch (IOException e) {
                Log.e(BaseWishBeenApplication.packageName, e.getMessage());
                return e;
            } catch (UserRecoverableAuthException e) {
                // The exception carries a consent intent. It is started under RC_SIGN_IN so its
                // result lands in onActivityResult, and the exception is also returned, so a
                // dialog is shown as well.
                startActivityForResult(e.getIntent(), RC_SIGN_IN);
                return e;
            } catch (GoogleAuthException e) {
                Log.e(BaseWishBeenApplication.packageName, e.getMessage());
                return e;
            }
        }
    }
}
