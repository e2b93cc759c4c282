/* Stand-in for the Facebook login SDK. The Graph API is not reached: the one request the app sends,
 * DELETE /me/permissions, takes back what the local account granted to this app. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;


public final class GraphRequest {
    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mMethod = method;
        mCallback = callback;
    }

    public void executeAsync() {
        Context context = FacebookSdk.getApplicationContext();
        if (mMethod == HttpMethod.DELETE && "/me/permissions".equals(mGraphPath) && context != null) {
            FacebookActivity.revokeGrants(context, mAccessToken.getUserId());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) mCallback.onCompleted(new GraphResponse());
            }
        });
    }
}
