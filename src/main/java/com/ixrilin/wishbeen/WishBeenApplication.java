/*
 * Maps the abstract application settings to this app's string resources and names StartUpActivity
 * as the startup screen. It also keeps an ordered array of loading-icon frames. Each getter reads
 * its string resource again on every call instead of caching it.
 */
package com.ixrilin.wishbeen;

import com.ixrilin.wishbeen.common.BaseStartUpActivity;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class WishBeenApplication extends BaseWishBeenApplication {
	/**
	 * Eight loading-icon frames at indexes 0 to 7, in resource-name order.
	 */
	public static final int[] RES_IMG_LOADING = new int[]{
					R.drawable.img_loading_ico_00,
					R.drawable.img_loading_ico_01,
					R.drawable.img_loading_ico_02,
					R.drawable.img_loading_ico_03,
					R.drawable.img_loading_ico_04,
					R.drawable.img_loading_ico_05,
					R.drawable.img_loading_ico_06,
					R.drawable.img_loading_ico_07
	};

	@Override
	public String getGoogleApiKey() {
		return getString(R.string.google_api_key);
	}

	@Override
	public String getGoogleOauthClientId() {
		return getString(R.string.google_oauth_client_id);
	}

	@Override
	public String getGoogleProjectNo() {
		return getString(R.string.google_project_no);
	}

	@Override
	public String getGoogleWebOauthClientId() {
		// Only the DEV server environment has its own web OAuth client id. REAL and TEST both fall
		// through to the default one.
		if(WishBeenUtils.getServerEnv() == Constants.ServerEnv.DEV) {
			return getString(R.string.google_web_oauth_client_id_dev);
		}

		return getString(R.string.google_web_oauth_client_id);
	}

	@Override
	public String getRequestHostSurfix() {
		return getString(R.string.request_host_surfix);
	}

	@Override
	public String getServerApiVersion() {
		return getString(R.string.server_api_version);
	}

	@Override
	public Class<? extends BaseStartUpActivity> getStartupActivityClass() {
		return StartUpActivity.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
