/* Stand-in for Google Mobile Ads (play-services-ads): a banner that loads no ad and shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { mAdSize = adSize; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public void loadAd(AdRequest request) { }
}
