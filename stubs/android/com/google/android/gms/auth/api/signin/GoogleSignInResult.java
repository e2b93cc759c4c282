/* Stand-in for Google sign-in (play-services-auth): the outcome of a sign-in. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() { return mAccount != null; }
    public GoogleSignInAccount getSignInAccount() { return mAccount; }
}
