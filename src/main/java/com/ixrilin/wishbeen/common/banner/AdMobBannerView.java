/*
 * A banner view that shows a square AdMob ad as wide as the screen. The constructor inflates the
 * layout and keeps the ad unit id, but no ad is created or requested until init() is called.
 * init() builds the ad view, loads it and adds it below a 20 dp top padding.
 */
package com.ixrilin.wishbeen.common.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class AdMobBannerView extends BaseView{
    private BaseActivity mActivity;

    private NativeExpressAdView adMobView;
    private String adUnitId;

    /**
     * The context is cast to BaseActivity, so it must be one, or a ClassCastException is thrown
     * here.
     */
    public AdMobBannerView(Context context, String adUnitId) {
        super(context);
        mActivity = (BaseActivity)context;
        this.adUnitId = adUnitId;
        LayoutInflater.from(getContext()).inflate(R.layout.ad_mob_banner,this);
    }

    public void init(){
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Screen width in dp: for example, 1080 px at density 3.0 gives 360, so the ad is
        // requested at 360 by 360.
        float adWidth = displayMetrics.widthPixels / density;

        AdView adView = new AdView(getContext());
        AdSize adSize = new AdSize((int)adWidth, (int)adWidth);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        setPadding(0, Utils.getPixelFormDp(mActivity,20),0,0);
        addView(adView);
    }
}
