/*
 * A WebView set up for the app's web pages, with JavaScript, DOM storage, pinch zoom without
 * on-screen buttons, a wide viewport and a cache cleared on creation. It passes page start, finish
 * and progress events to every registered WebViewEventListener, routes link clicks by the kind of
 * URL, and answers geolocation prompts through the host activity's permission helper. The latest
 * zoom scale from onScaleChanged is stored in mScale and multiplied by the content height to get
 * the scroll extent. The scroll checks, the scroll callback and the touch handling all use that
 * extent. Both clients cast getContext() to BaseActivity, so the view must live in such an
 * activity.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WishBeenWebView extends WebView {

    /**
     * Listeners are kept in the order they were added and duplicates are not filtered, so adding
     * one twice gives two calls per event.
     */
    private List<WebViewEventListener> mListWebViewEventListener = new ArrayList<WebViewEventListener>();
    private OnUrlLoadListener mOnUrlLoadListener;
    private OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Stays 0 until the first onScaleChanged, so until then getScrollHeight() returns 0.
     */
    private float mScale = 0;
    private float actionDownY = 0;
    private boolean isDisallowed = false;

    public WishBeenWebView(Context context) {
        super(context);
        init();
    }

    public WishBeenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFitsSystemWindows(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // The true argument also clears disk files, so each new instance starts with an empty
        // cache.
        clearCache(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setWebViewClient(mWebViewClient);
        setWebChromeClient(mWebChromeClient);

        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(false);

        // Remote debugging is turned on only for debug builds, and only on API 19 or later, where
        // this static method exists.
        if (Utils.isDebugBuild(getContext()) && Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    public void addWebViewEventListener(WebViewEventListener onWebViewEventListener) {
        mListWebViewEventListener.add(onWebViewEventListener);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // All listeners are told before focus moves to the page.
            for (int i = 0; i < mListWebViewEventListener.size(); i++) {
                mListWebViewEventListener.get(i).onPageLoadFinished(view);
            }

            view.requestFocus();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            for (int i = 0; i < mListWebViewEventListener.size(); i++) {
                mListWebViewEventListener.get(i).onPageLoadStarted(view, url);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            setCurrentScale(newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Decides who handles a link; returning true stops the WebView from loading it. The
            // checks run in order: any URL that Utils.isWishbeenUrl rejects goes straight to an
            // outside app, so the intent and scheme checks below only see URLs it accepts.
            final BaseActivity activity = (BaseActivity) getContext();
            if (!Utils.isWishbeenUrl(url)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ex) {
                    // When no app can open the link, the failure is logged and the URL is still
                    // reported as handled, so the page does not navigate.
                    Log.w(BaseWishBeenApplication.packageName, url, ex);
                }
                return true;
            }

            if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    Intent existPackage = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        activity.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        activity.startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!Utils.isHttpProtocol(url)) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    activity.finish();
                    return true;
                } catch (Exception ex) {
                    Log.w(BaseWishBeenApplication.packageName, url, ex);
                }
                return false;
            }

            // URLs that the app can show in its own screens are handed to
            // WishBeenUtils.doActionByUrl instead of being loaded.
            if (Utils.isUrlEnableAppUi(url)) {
                WishBeenUtils.doActionByUrl(getContext(), url);
                return true;
            }
            // The remaining URLs go to the optional listener; with no listener, false lets the
            // WebView load them.
            if (mOnUrlLoadListener != null)
                return mOnUrlLoadListener.onUrlLoad(view, url);
            return false;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            for (int i = 0; i < mListWebViewEventListener.size(); i++) {
                mListWebViewEventListener.get(i).onProgressChanged(newProgress);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Asks the host activity for location permission. A grant allows the origin and asks
            // WebView to remember it (true, true); any other answer denies it without remembering
            // (false, false).
            final BaseActivity activity = (BaseActivity) getContext();
            activity.permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
                @Override
                public void onEvent(Boolean o) {
                    if (o != true) {
                        callback.invoke(origin, false, false);
                        return;
                    }
                    callback.invoke(origin, true, true);
                }
            });
        }
    };

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    /**
     * True while the bottom edge of the viewport is above the content's end. For example, a height
     * of 1000, scrollY of 500 and scroll height of 1600 gives 1500 < 1600, which is true.
     */
    public boolean canScrollDown() {
        return getMeasuredHeight() + getScrollY() < getScrollHeight();
    }

    public boolean canScrollUp() {
        return getScrollY() > 0;
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    /**
     * getContentHeight() is in unscaled units and mScale converts it to pixels. For example,
     * content 1000 at scale 2.0 gives floor(998 * 2.0) = 1996.
     */
    public int getScrollHeight() {
        return (int) Math.floor((getContentHeight() - 2) * mScale);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    public boolean hasScroll() {
        return getScrollHeight() > getMeasuredHeight();
    }

    /**
     * Every plain load goes through the header overload with both no-cache headers, so pages are
     * requested fresh each time.
     */
    @Override
    public void loadUrl(String url) {
        HashMap<String, String> cacheOff = new HashMap<>(2);
        cacheOff.put("Pragma", "no-cache");
        cacheOff.put("Cache-Control", "no-cache");
        loadUrl(url, cacheOff);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The callback's last argument is true once t reaches the scroll height minus the view
        // height. With 1996 and 1000, that happens at t >= 996.
        scrollTop = t;
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChange(this, l, t, oldl, oldt,
                    t >= getScrollHeight() - getMeasuredHeight());
        }
    }

    public void setCurrentScale(float scale) {
        mScale = scale;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnUrlLoadListener(OnUrlLoadListener onUrlLoadListener) {
        mOnUrlLoadListener = onUrlLoadListener;
    }

    /**
     * ACTION_DOWN records the starting scrollY and resets the lock. On later events the parent may
     * intercept only while the lock is off and the page is at its bottom without having scrolled
     * down since the down event, or at its top without having scrolled up. Otherwise the parent is
     * blocked, and the lock holds for the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionDownY = getScrollY();
            isDisallowed = false;
        } else {
            if (!isDisallowed && !canScrollDown() && actionDownY >= getScrollY()) {
                requestDisallowInterceptTouchEvent(false);
            } else
            if (!isDisallowed && !canScrollUp() && actionDownY <= getScrollY()) {
                requestDisallowInterceptTouchEvent(false);
            } else {
                requestDisallowInterceptTouchEvent(true);
                isDisallowed = true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnScrollChangedListener {
        void onScrollChange(View view, int l, int t, int oldl, int oldt, boolean isToBottom);
    }

    public static interface OnUrlLoadListener {
        boolean onUrlLoad(WebView view, String url);
    }

    /**
     * Every method is called for every registered listener, from the client callbacks in this
     * view.
     */
    public interface WebViewEventListener {
        void onPageLoadFinished(WebView view);
        void onPageLoadStarted(WebView view, String url);
        void onProgressChanged(int newProgress);
    }

    /**
     * Updated on each onScrollChanged with the top scroll offset.
     */
    public int scrollTop;
}
