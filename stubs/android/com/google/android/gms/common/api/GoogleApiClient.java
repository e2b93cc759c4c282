/* Stand-in for Google Play services (play-services-base): the client of the services' APIs. The
 * stand-in services are always there, so the client never fails to connect. */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context mContext;
    private final Map<Api<?>, Object> mApis;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        mContext = context;
        mApis = apis;
    }

    public Context getContext() { return mContext; }

    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) { return (O) mApis.get(api); }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Both arguments are ignored in this stub, so nothing connects or reports failure; the
         * library ties the connection to the activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mApis);
        }
    }
}
