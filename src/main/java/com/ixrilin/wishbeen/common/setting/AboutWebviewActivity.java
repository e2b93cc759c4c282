/*
 * Shows the About page in the app's WebView, under an action bar with a back button and title. The
 * URL comes from the Initializer singleton, and the hardware Back key steps back through web
 * history before it leaves the screen.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

public class AboutWebviewActivity extends BaseActivity{
	private WishBeenWebView mWebView;
	
	private void setActionBar() {
		WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_about);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		setActionBar();
		
		// The layout must contain a WishBeenWebView with this id, or the cast or the later calls
		// will fail.
		mWebView = (WishBeenWebView)findViewById(R.id.webView1);
			
	    String url = Initializer.getInstance().urlAbout;
	    mWebView.loadUrl(url);
	}
	
	/**
	 * Back is consumed while the WebView has pages to return to; only on the first page does it
	 * reach the activity and close it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	        mWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
