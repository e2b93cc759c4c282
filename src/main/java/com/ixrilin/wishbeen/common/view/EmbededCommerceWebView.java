/*
 * Hosts a WishBeenWebView inside a ViewPage and loads its URL only on the first call to
 * selected(). Any URL load the web view reports afterwards is not followed in place; it opens a
 * CommonWebviewActivity instead. Callers must pass the URL through setParam before selected(). The
 * loading view shown at the end of init is hidden when a page finishes loading or when a URL is
 * handed off.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

import java.util.HashMap;

public class EmbededCommerceWebView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

    /**
     * Makes selected() run only once. Setting it back to false lets the next selected() call load
     * the URL again.
     */
    public boolean isSelected = false;
    private WishBeenWebView mWebView;
    /**
     * Set by setParam and stays null until then.
     */
    private String url;

    public EmbededCommerceWebView(Context context) {
        super(context);
        init();
    }

    public EmbededCommerceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_embeded_webview, this);

        mWebView = (WishBeenWebView) findViewById(R.id.webView);
        // The scroll callback is given an empty body, so scrolling triggers nothing here.
        mWebView.setOnScrollChangedListener(new WishBeenWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChange(View arg0, int arg1, int arg2, int arg3, int arg4, boolean isSwipeRefresh) {
            }
        });

        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setLongClickable(false);
        // Returning true consumes every long click, so the web view's own long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onPageLoadStarted(WebView view, String url) {
            }

            @Override
            public void onPageLoadFinished(WebView view) {
                // Hides the loading view that init shows as its last step.
                EmbededCommerceWebView.this.hideLoadingView();
            }
        });
        mWebView.setOnUrlLoadListener(new WishBeenWebView.OnUrlLoadListener() {

            @Override
            public boolean onUrlLoad(WebView view, String url) {
                // Each reported URL goes to a new CommonWebviewActivity with the url and
                // screen_type 3. Returning true reports the load as handled.
                Intent i = new Intent(getContext(), CommonWebviewActivity.class);
                i.putExtra("url", url);
                i.putExtra("screen_type", 3);
                getContext().startActivity(i);
                EmbededCommerceWebView.this.hideLoadingView();
                return true;
            }
        });
        // Stays visible until a page finishes loading or a URL is handed off.
        showLoadingView();
    }

    @Override
    public void setParam(Object param) {
        // The param must be a String or null; any other type throws ClassCastException here.
        url = (String) param;
    }

    @Override
    public void selected() {
        if(isSelected){
            return;
        }
        HashMap<String, String> h = new HashMap<>();
        // The user agent and app type from the application singleton go out as extra request
        // headers on this first load.
        h.put("User-Agent", BaseWishBeenApplication.getInstance().getUserAgent());
        h.put("apptype", BaseWishBeenApplication.getInstance().getAppType());
        this.mWebView.loadUrl(url, h);
        isSelected = true;
    }

    @Override
    public void initSwipeCloseLayout() {

    }
}
