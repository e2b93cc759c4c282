/* Stand-in for Google Mobile Ads (play-services-ads): the native express banner, which shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
