/* Stand-in for Google Mobile Ads (play-services-ads, not served by the registries here): an ad
 * service is not rebuilt, so nothing is set up and no ad is ever loaded. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context, String applicationCode) {
    }
}
