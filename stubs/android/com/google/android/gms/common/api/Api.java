/* Stand-in for Google Play services (play-services-base): names an API a client connects to. */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() { return mName; }
}
