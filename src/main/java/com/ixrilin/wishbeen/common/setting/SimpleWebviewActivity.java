/*
 * Shows a single web page chosen by the "screen_type" int extra. onCreate adds a back button,
 * compares the extra against the PAGE constants, sets the matching title and takes the URL from
 * Initializer, then loads it. A missing or unknown type defaults to -1, matches nothing, leaves
 * the title unset and loads an empty URL.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

/**
 *
 * 단순 웹뷰
 *
 */
public class SimpleWebviewActivity extends BaseActivity {

	private int mPage;
	/**
	 * These are the values callers put in "screen_type"; SettingFragment passes
	 * PAGE_TERMS_OF_SERVICE and PAGE_PRIVACY_POLICY.
	 */
	public static int PAGE_TERMS_OF_SERVICE = 1;
	public static int PAGE_TERMS_OF_SERVICE2 = 2;
	public static int PAGE_NOTICE = 3;
	public static int PAGE_PRIVACY_POLICY = 4;
	public static int PAGE_PRIVACY_POLICY2 = 5;
	public static int PAGE_PRIVACY_POLICY3 = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		mPage = this.getIntent().getIntExtra("screen_type", -1);

		/** 뒤로가기 버튼 표시 **/
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();

		WishBeenWebView webView = (WishBeenWebView)findViewById(R.id.webView1);
		String url = "";
		if(mPage == PAGE_TERMS_OF_SERVICE){
			actionBar.showTitle(R.string.title_terms_of_service);
			url = Initializer.getInstance().urlTermsOfService;
		}else if(mPage == PAGE_TERMS_OF_SERVICE2){
			actionBar.showTitle(R.string.title_terms_of_service);
			url = Initializer.getInstance().urlTermsOfService2;
		}else if(mPage == PAGE_NOTICE){
			actionBar.showTitle(R.string.title_notice);
			url = Initializer.getInstance().urlNotice;
		}else if(mPage == PAGE_PRIVACY_POLICY){
			actionBar.showTitle(R.string.title_privacy_policy);
			url = Initializer.getInstance().urlPrivacyPolicy;
		}else if(mPage == PAGE_PRIVACY_POLICY2){
			// Both later privacy variants share one title and differ only in URL.
			actionBar.showTitle(R.string.title_privacy_collect);
			url = Initializer.getInstance().urlPrivacyPolicy2;
		}else if(mPage == PAGE_PRIVACY_POLICY3){
			actionBar.showTitle(R.string.title_privacy_collect);
			url = Initializer.getInstance().urlPrivacyPolicy3;
		}
		webView.loadUrl(url);
	}
}
