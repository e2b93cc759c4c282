/* Stand-in for Google sign-in (play-services-auth): what a sign-in asks for. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
    /**
     * The default asks for no scopes here. The library's default requests the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), null);
    final List<Scope> scopes;
    final String serverClientId;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final List<Scope> mScopes;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mScopes = new ArrayList<>(options.scopes);
            mServerClientId = options.serverClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        /**
         * Any value, null included, replaces the last one. The library rejects an empty ID, and a
         * second call with a different ID.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mServerClientId);
        }
    }
}
