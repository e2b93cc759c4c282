/* Stand-in for Google sign-in (play-services-auth). The sign-in screen is SignInHubActivity of
 * this folder; its answer comes back to the app as the real one's does. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String EXTRA_EMAIL = "googleSignInAccountEmail";
    public static final String EXTRA_SERVER_AUTH_CODE = "googleSignInAccountServerAuthCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options == null ? null : options.serverClientId);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Any answer without an email, a cancelled sign-in included, becomes a plain failure with
        // no status to tell cancelling from an error. The library's result carries a status with
        // the reason.
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }

    /**
     * Does nothing and returns nothing. The library's call revokes the app's access on the Google
     * side and gives a pending result.
     */
    public void revokeAccess(GoogleApiClient client) {
    }
}
