/* Stand-in for Google Play services (play-services-base), which this host lacks: the outcome of a
 * connection to the services. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() { return mErrorCode; }
    public boolean isSuccess() { return mErrorCode == SUCCESS; }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mErrorCode + "}";
    }
}
