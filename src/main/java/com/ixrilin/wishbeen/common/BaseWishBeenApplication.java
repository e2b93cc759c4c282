/*
 * Holds process-wide state. onCreate stores the instance, the application context and the package
 * name in static fields and creates a cookie manager. Subclasses supply the keys, the API version
 * and the startup screen. Host prefixes are chosen from the server environment on every call, so
 * an environment switch takes effect on the next call.
 */
package com.ixrilin.wishbeen.common;

import androidx.multidex.MultiDexApplication;

import android.content.Context;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.net.CookieManager;

public abstract class BaseWishBeenApplication extends MultiDexApplication {
	/**
	 * These stay null until onCreate runs, so code that reads them earlier gets null.
	 */
	public static Context context = null;
	public static String packageName = null;
	public static BaseWishBeenApplication wishbeenApplication = null;
	public static boolean isStarted = false;
	public static BaseActivity currentActivity = null;

	public static CookieManager cookieManager;

	/**
	 * Joins the app identity and the full version with an underscore.
	 */
	public String getAppType() {
		return AppInfos.getInstance().whoAmI() + "_" + WishBeenUtils.getAppFullVersion();
	}

	public static BaseWishBeenApplication getInstance() {
		return wishbeenApplication;
	}

	public String getRequestHostPrefix() {
		// Read on every call, so a change made in the startup environment dialog applies at once.
		// Any other value falls back to the REAL prefix.
		switch (WishBeenUtils.getServerEnv()) {
			case REAL : return getString(R.string.request_host_prefix);
			case TEST : return getString(R.string.request_test_host_prefix);
			case DEV: return getString(R.string.request_dev_host_prefix);
			default: return getString(R.string.request_host_prefix);
		}
	}

	public String getThumbnailRequestHostPrefix() {
		// Every environment maps to the same thumbnail host.
		switch (WishBeenUtils.getServerEnv()) {
			case REAL : return "https://thumb.tripplanner.example/";
			case TEST : return "https://thumb.tripplanner.example/";
			case DEV: return "https://thumb.tripplanner.example/";
			default: return "https://thumb.tripplanner.example/";
		}
	}

	public abstract String getRequestHostSurfix();
	public abstract String getServerApiVersion();
	public abstract Class<? extends BaseStartUpActivity> getStartupActivityClass();
	public abstract String getGoogleProjectNo();
	public abstract String getGoogleOauthClientId();
	public abstract String getGoogleApiKey();
	public abstract String getGoogleWebOauthClientId();
	public String getUserAgent() {
		return "TripPlanner_Android";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The statics are assigned before FrescoHelper.init runs, so they are already set by then.
		wishbeenApplication = this;
		context = getApplicationContext();
		packageName = context.getPackageName();

		cookieManager = new CookieManager();


		FrescoHelper.init(this);
	}
}
