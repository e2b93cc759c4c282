/*
 * Hosts a web page in a full-screen view with its own action bar, loading the URL passed as the
 * "url" extra. onCreate reads the extras, builds the action bar, then wires the web view's
 * progress, start and finish callbacks to pageStarted and pageFinished. Those callbacks drive the
 * progress bar, the title views and the right menu button. The menu button stays hidden until a
 * non-redirect page finishes loading, and its single item opens the current URL in an external
 * viewer through ACTION_VIEW. The back key steps back through the web view's history before it
 * closes the activity.
 */
package com.ixrilin.wishbeen.common.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

public class CommonWebviewActivity extends BaseActivity {

	/**
	 * URL 관련 파라미터
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	/**
	 * Values of the "screen_type" extra: PAGE_HOTEL shows a fixed hotel title, while PAGE_ETC
	 * shows the loading URL and then the page title in the second title view.
	 */
	public static final int PAGE_HOTEL = 1;
	public static final int PAGE_ETC = 3;

	private WishBeenWebView mWebView;
	public ProgressBar mProgressBar;
	private TextView mTxtActionBarTitle;
	private TextView mTxtActionBarTitle2;
	private MenuPopupWindow mMenuPopup;
	private ImageView mImgActionBarRight;
	private String mUrl;
	private int mPage;

	/**
	 * Returns true when either redirect path appears at an index greater than zero, and false for
	 * a null URL.
	 */
	private boolean isMiddlePage(String url) {
		if (url == null)
			return false;
		return url.indexOf("wishbeen.co.kr/redirect/") > 0 || url.indexOf("wishbeen.com/redirect/") > 0;
	}

	private void setActionBar() {
		FrameLayout topActionBar = setTopActionBar(R.layout.action_bar_webview, false);

		mTxtActionBarTitle = topActionBar.findViewById(R.id.txt_actionBar_title);
		mTxtActionBarTitle2 = topActionBar.findViewById(R.id.txt_actionBar_title2);

		ImageView imgActionBarLeft = topActionBar.findViewById(R.id.img_actionBar_left);
		imgActionBarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mImgActionBarRight = topActionBar.findViewById(R.id.img_actionBar_right);
		mImgActionBarRight.setVisibility(View.INVISIBLE);
		mImgActionBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuPopup.show(v);
			}
		});

		mTxtActionBarTitle.setVisibility(View.GONE);
		mTxtActionBarTitle2.setVisibility(View.GONE);

		SparseArray<String> mMenus = new SparseArray<>();
		mMenus.put(1, getResources().getString(R.string.view_in_browser));

		mMenuPopup = new MenuPopupWindow(this);
		mMenuPopup.setMenus(mMenus);


		// The listener reads mWebView only when a menu item is clicked, which is after onCreate
		// has assigned it, even though setActionBar runs before that assignment. Id 1 is the only
		// key put into mMenus.
		mMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
			@Override
			public void onEvent(Integer result) {
				if (result == 1) {

					sendEvent("webview", "viewBrowser", "-");

					Uri uri = Uri.parse(mWebView.getCurrentUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		if (mUrl != null && isMiddlePage(mUrl)) {
			mImgActionBarRight.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent, which matches neither page constant, so both
		// title views stay hidden.
		mPage = intent.getIntExtra("screen_type", -1);
		mUrl = intent.getStringExtra(KEY_URL);

		setContentView(R.layout.activity_common_webview);

		setActionBar();

		mWebView = (WishBeenWebView) findViewById(R.id.webView1);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		mProgressBar.setVisibility(View.INVISIBLE);

		mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {
			@Override
			public void onProgressChanged(int progress) {
				mProgressBar.setProgress(progress);
			}

			@Override
			public void onPageLoadStarted(WebView view, String url) {
				pageStarted(view, url);
			}

			@Override
			public void onPageLoadFinished(WebView view) {
				pageFinished(view);
			}
		});

		if (mPage == PAGE_HOTEL) {
			mTxtActionBarTitle.setVisibility(View.VISIBLE);
			mTxtActionBarTitle.setText(R.string.main_menu_reservation_hotel);
		} else if (mPage == PAGE_ETC) {
			mTxtActionBarTitle2.setVisibility(View.VISIBLE);
		}

		mWebView.loadUrl(mUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back moves to the previous page while history exists. pageFinished clears history on
		// redirect pages, so back never lands on them again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void pageStarted(WebView view, String url) {
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);

		if (mPage == PAGE_ETC) {
			mTxtActionBarTitle2.setText(url);
		}
	}

	public void pageFinished(WebView view) {

		// Clearing history here keeps a redirect page out of back navigation, and the menu button
		// stays hidden while such a page is shown.
		if (isMiddlePage(view.getUrl())) {
			view.clearHistory();
			mImgActionBarRight.setVisibility(View.INVISIBLE);
		} else {
			mImgActionBarRight.setVisibility(View.VISIBLE);
		}

		if (mPage == PAGE_ETC) {
			mTxtActionBarTitle2.setText(view.getTitle());
		}

		// Progress is forced to 100 and the bar is hidden 500 ms later, so the full bar stays
		// visible briefly.
		mProgressBar.setProgress(100);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}, 500);
		// Passing true also removes the disk cache files, so later loads fetch resources again.
		view.clearCache(true);
	}
}
