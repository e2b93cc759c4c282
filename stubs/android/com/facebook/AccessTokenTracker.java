/* Stand-in for the Facebook login SDK: tells of each change of the current token. */
package com.facebook;

public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!AccessToken.TRACKERS.contains(this)) AccessToken.TRACKERS.add(this);
    }

    public void stopTracking() {
        AccessToken.TRACKERS.remove(this);
    }
}
