/*
 * Shows one of three web pages, chosen by the "screen_type" argument, in an embedded web view. The
 * title on the shared top action bar is set to match, and the URL comes from the Initializer
 * singleton. Links followed inside the page open CommonWebviewActivity instead of loading in
 * place. A loading view is shown once the load starts and is hidden by the page-finished callback.
 * setActionBar must run before the type branch, because that branch calls showTitle on the bar it
 * stores.
 */
package com.ixrilin.wishbeen.common.main.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

public class CommerceWebViewFragment extends BaseFragment {
    /**
     * Accepted values of the "screen_type" argument; any other value makes onCreateView throw.
     */
    public static final int PAGE_HOTEL = 1;
    public static final int PAGE_FLIGHT = 2;
    public static final int PAGE_CASHBACK_PARTNER = 3;

    private int mType;
    private WishBeenDefaultActionBar mActionBar;
    private WishBeenWebView mWebView;

    private void setActionBar() {
        // The action bar belongs to the hosting activity and is shared between screens. reset
        // clears what an earlier screen put there before this fragment sets its own title.
        mActionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        mActionBar.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key yields -1, which matches no constant and so reaches the exception below.
        mType = getArguments().getInt("screen_type", -1);

        View view = inflater.inflate(R.layout.layout_webview, container, false);

        setActionBar();

        String url = null;
        if(mType == PAGE_HOTEL) {
            url = Initializer.getInstance().urlWishBeenHotel;
            mActionBar.showTitle(R.string.main_menu_reservation_hotel);
        } else if(mType == PAGE_FLIGHT) {
            url = Initializer.getInstance().urlWishBeenFlight;
            mActionBar.showTitle(R.string.main_menu_reservation_flight);
        } else if(mType == PAGE_CASHBACK_PARTNER) {
            url = Initializer.getInstance().urlWishBeenCashback;
            mActionBar.showTitle(R.string.main_menu_cashback_partner);
        } else {
            // Thrown during view creation, so an unknown type stops the fragment from showing at
            // all.
            throw new RuntimeException("Wrong Type");
        }

        mWebView = view.findViewById(R.id.webView1);

        // open followed links in a separate web view screen
        mWebView.setOnUrlLoadListener((view1, url1) -> {
            Intent i = new Intent(getContext(), CommonWebviewActivity.class);
            i.putExtra("url", url1);
            i.putExtra("screen_type", 3);
            getContext().startActivity(i);
            return true;
        });

        mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {
            @Override
            public void onPageLoadFinished(WebView view) {
                hideLoadingView();
            }

            @Override
            public void onPageLoadStarted(WebView view, String url) {

            }

            @Override
            public void onProgressChanged(int progress) {
            }
        });
        // The load starts before showLoadingView runs; onPageLoadFinished above is what hides the
        // loading view again.
        mWebView.loadUrl(url);

        showLoadingView();

        return view;
    }
}
