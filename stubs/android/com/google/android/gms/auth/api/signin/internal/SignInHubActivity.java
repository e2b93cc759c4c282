/* Stand-in for the sign-in screen of Google sign-in (play-services-auth), a sign-in service that is
 * not rebuilt. It signs in with the device's first Google account, as a user who picks it would,
 * and answers with a server auth code that names that account; without such an account the
 * sign-in is cancelled. */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(GoogleSignInApi.EXTRA_EMAIL, accounts[0].name);
            data.putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "local-google:" + accounts[0].name);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
