/* Stand-in for the Facebook login SDK: the token of a login, and the current one. */
package com.facebook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrent;
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();
    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = new HashSet<>(permissions);
    }

    public String getToken() { return mToken; }
    public String getUserId() { return mUserId; }
    public Set<String> getPermissions() { return mPermissions; }

    /**
     * The new token lives only in a static field, and trackers are called at once on the calling
     * thread, with only an identity check for a change. The SDK instead caches the token in its
     * shared preferences and tells trackers through a local broadcast.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        if (old == token) return;
        sCurrent = token;
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
