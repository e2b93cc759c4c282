/* Stand-in for Google Play services (play-services-base): an OAuth scope. */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
