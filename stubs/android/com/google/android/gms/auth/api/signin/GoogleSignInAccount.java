/* Stand-in for Google sign-in (play-services-auth): the account a sign-in gave. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mEmail;
    private final String mServerAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        mEmail = email;
        mServerAuthCode = serverAuthCode;
    }

    public String getEmail() { return mEmail; }
    public String getServerAuthCode() { return mServerAuthCode; }
}
