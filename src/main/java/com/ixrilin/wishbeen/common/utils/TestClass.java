/*
 * Holds a developer switch that opens a chosen screen directly with fixed extras when testMode is
 * set to one of the TEST_ constants. It also has small helpers that read a bundled JSON asset,
 * hash the package's signing certificates, read memory figures and build a version-info node. The
 * constructor sets testMode to TEST_NOTHING, so isDoingTest returns false and launchTestActivity
 * starts nothing until testMode is changed. Callers check isDoingTest on the shared instance, then
 * call launchTestActivity with the current activity, which builds at most one Intent from a chain
 * of comparisons and starts it.
 */
package com.ixrilin.wishbeen.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.download.PlanDownloadActivity;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanFilterActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.setting.CurrencySettingActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.SignUpActivity;
import com.ixrilin.wishbeen.common.sign.SignUpSuccessActivity;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotImageViewerActivity;
import com.ixrilin.wishbeen.common.spot.registration.SpotRegActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

public class TestClass {
	/**
	 * Screen codes compared against testMode. They are instance fields, not static, so they are
	 * read through an instance; the values are not contiguous (17 is unused) and TEST_JUST_TEST is
	 * 99.
	 */
	final public int		TEST_NOTHING		= -1;
	final public int		TEST_JUST_TEST 	= 99;
	final public int		TEST_LOGIN			= 0;
	final public int		TEST_SIGNUP			= 1;
	final public int		TEST_SIGNUP_SUCCESS	= 2;
	final public int		TEST_ACCOUNT_REGIST	= 3;
	final public int		TEST_PLAN_DOWNLOAD	= 4;
	final public int		TEST_NOTI_ACTIVITY	= 5;
	final public int		TEST_PLAN_FILTER		= 6;
	final public int		TEST_SPOT_DETAIL		= 7;
	final public int		TEST_PLAN_DETAIL		= 8;
	final public int		TEST_CURRENCY			= 9;
	final public int		TEST_MAP					= 10;
	final public int		TEST_INTRO				= 11;
	final public int		TEST_SETTING			= 12;
	final public int		TEST_MYPAGE				= 13;
	final public int		TEST_SPOT_REG			= 14;
	final public int		TEST_POST_REG			= 15;
	final public int		TEST_POST_LIST			= 16;
	final public int		TEST_POST_DETAIL		= 18;
	final public int		TEST_ADD_POST			= 19;
	final public int		TEST_POST_MOD			= 20;
	final public int		TEST_PLAN_LIST			= 21;
	final public int		TEST_SPOT_SEARCH		= 22;
	final public int		TEST_SPOT_IMAGE_VIEWER	= 23;
	final public int		TEST_IMAGE_GALLERY		= 24;
	final public int		TEST_SELECT_REGION		= 25;
	final public int		TEST_CURATION_LIST		= 26;
	final public int		TEST_MAIN_SEARCH		= 27;

	/**
	 * Public and mutable: assigning one of the codes above selects what launchTestActivity opens.
	 */
	public int				testMode = TEST_NOTHING;

	/**
	 * Created when the class initializes; the public constructor still allows further instances,
	 * each with its own testMode.
	 */
	private static TestClass instance = new TestClass();

	public TestClass() {

		// 테스트할 화면을 여기서 설정한다.
		testMode = TEST_NOTHING;
	}

	/**
	 * Returns the shared instance whose testMode isDoingTest and launchTestActivity read.
	 */
	public static TestClass getInstance() {
		return instance;
	}

	public boolean isDoingTest() {
		// 테스트할 화면이 있으면 true
		return testMode != TEST_NOTHING;
	}


	public void launchTestActivity(Activity activity) {

		// Stays null for TEST_NOTHING, TEST_LOGIN, TEST_SETTING, TEST_ADD_POST, TEST_JUST_TEST and
		// any unmatched value, so nothing is started for them.
		Intent intent = null;

		if (testMode == TEST_NOTHING) {

		} else if (testMode == TEST_LOGIN) {

		} else if (testMode == TEST_SIGNUP) {
			intent = new Intent(activity, SignUpActivity.class);

		} else if (testMode == TEST_SIGNUP_SUCCESS) {
			intent = new Intent(activity, SignUpSuccessActivity.class);
			// The sign-up success screen receives email and nickName string extras.
			intent.putExtra("email", "testEmail@gmail.com");
			intent.putExtra("nickName", "testNickName");

		} else if (testMode == TEST_ACCOUNT_REGIST) {
			intent = new Intent(activity, AccountRegistActivity.class);

		} else if (testMode == TEST_PLAN_DOWNLOAD) {
			intent = new Intent(activity, PlanDownloadActivity.class);
			// Branches that target a single record pass its id as a fixed string extra in the same
			// way: planId, spotId, authorId or postId.
			intent.putExtra("planId", "669240cdf3ec1a87");

		} else if (testMode == TEST_NOTI_ACTIVITY) {
			intent = new Intent(activity, NotificationActivity.class);

		} else if (testMode == TEST_PLAN_FILTER) {
			intent = new Intent(activity, PlanFilterActivity.class);

			// The map is keyed by UUID, so PARAM_SORT_BY is a UUID constant; a HashMap is
			// Serializable, which lets it travel in the Intent as a serializable extra.
			HashMap<UUID, Object> param = new HashMap<>();
			param.put(PlanRequester.List.PARAM_SORT_BY, "latest");

			intent.putExtra("param", param);

		} else if (testMode == TEST_SPOT_DETAIL) {
			intent = new Intent(activity, SpotDetailActivity.class);
			// Sets screen_type, onOffType and spotId; the plan detail branch passes the same
			// onOffType value 1.
			intent.putExtra("screen_type"   , SpotDetailActivity.TYPE_NORMAL_SPOT);
			intent.putExtra("onOffType"     , 1);
			intent.putExtra("spotId", "14a55dccdc01c839");

		} else if (testMode == TEST_PLAN_DETAIL) {
			intent = new Intent(activity, PlanDetailActivity.class);
			intent.putExtra("onOffType", 1);

			intent.putExtra("planId", "07e0cf06fb3b08a0");		// for test

		} else if (testMode == TEST_CURRENCY) {
			intent = new Intent(activity, CurrencySettingActivity.class);

		} else if (testMode == TEST_MAP) {
			intent = new Intent(activity, MapActivity.class);
			intent.putExtra("screen_type"   , MapActivity.Type.PLAN);

		} else if (testMode == TEST_INTRO) {
			intent = new Intent(activity, IntroActivity.class);

		} else if (testMode == TEST_MYPAGE) {
			intent = new Intent(activity, MyPageActivity.class);
			intent.putExtra("authorId"   , "8d487b8b8027ba4a");

		} else if (testMode == TEST_SETTING) {

		} else if (testMode == TEST_SPOT_REG) {
			intent = new Intent(activity, SpotRegActivity.class);

		} else if (testMode == TEST_POST_REG) {
			intent = new Intent(activity, PostRegActivity.class);
			PostParam pp = new PostParam();
			// A freshly constructed PostParam goes in under searchParam, with no fields set here.
			intent.putExtra("searchParam", pp);

		} else if (testMode == TEST_POST_LIST) {
			// TEST_POST_LIST and TEST_CURATION_LIST open the same activity; only the curation
			// branch adds a jsonService extra.
			intent = new Intent(activity, RecommendActivity.class);

		} else if (testMode == TEST_POST_DETAIL) {
			intent = new Intent(activity, PostDetailActivity.class);
			intent.putExtra("postId", "33b77a15df5a3851");

		} else if (testMode == TEST_ADD_POST) {

		} else if (testMode == TEST_POST_MOD) {
			intent = new Intent(activity, PostModActivity.class);
			intent.putExtra("postId"   , "08316ab44bd0384e");

		} else if (testMode == TEST_PLAN_LIST) {
			PlanParam param = new PlanParam();
			// The plan filter is given as one query string carrying region, sort and date keys
			// rather than set field by field.
			param.setQueryString("searchByRegion=인천&sortBy=latestCreated&searchByDate=all");

			intent = new Intent(activity, PlanListActivity.class);
			intent.putExtra("param", param);

		} else if (testMode == TEST_SPOT_SEARCH) {
			SpotParam pp = new SpotParam();
			// The region is set through the two-argument setRegion before the param is attached
			// under "param".
			pp.setRegion("서울", "서울");

			intent = new Intent(activity, SpotListActivity2.class);
			intent.putExtra("param", pp);

		} else if (testMode == TEST_SPOT_IMAGE_VIEWER) {
			intent = new Intent(activity, SpotImageViewerActivity.class);

		} else if (testMode == TEST_IMAGE_GALLERY) {
			intent = new Intent(activity, ImageGalleryActivity.class);
			// Requests the gallery's MULTI selection mode.
			intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);

		} else if (testMode == TEST_SELECT_REGION) {
			intent = new Intent(activity, SelectRegionActivity.class);

		} else if (testMode == TEST_CURATION_LIST) {
			intent = new Intent(activity, RecommendActivity.class);
			intent.putExtra("jsonService", "");

		} else if (testMode == TEST_MAIN_SEARCH) {
			intent = new Intent(activity, MainSearchActivity.class);

		} else if (testMode == TEST_JUST_TEST) {
		}

		// No flags are set, so the screen opens on top of the calling activity.
		if (intent != null) activity.startActivity(intent);
	}

	/**
	 * Reads assets/test.json through the static application context and parses the text with
	 * JsonUtils. Lines are joined with their line breaks dropped, which JSON does not need. Any
	 * failure to open or read, including a missing asset, is rethrown as an unchecked
	 * RuntimeException wrapping the cause.
	 */
	public static JsonNode getTestJson() {

		StringBuilder builder = new StringBuilder();

		BufferedReader in = null;
		String line;

		try {
			InputStream is = BaseWishBeenApplication.context.getAssets().open("test.json");

			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			while ((line = in.readLine()) != null) {
				builder.append(line);
			}

			in.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return JsonUtils.stringToJsonNode(builder.toString());
	}

	/**
	 * For each signing certificate of this package, computes a SHA (SHA-1) digest of its bytes and
	 * Base64-encodes it with flags 0 (DEFAULT). A missing package or digest algorithm is caught
	 * and nothing else happens.
	 */
	public static void printHashKey(Context pContext) {
		try {
			PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Base64.encodeToString(md.digest(), 0);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
		}
	}

	public static void printScreenSize(Activity activity) {
		int width = Utils.getScreenSize(activity).x;

		String test = BaseWishBeenApplication.packageName;
	}


	public static double testMem(Activity activity) {
		Runtime rt = Runtime.getRuntime();
		final long free_mem = rt.freeMemory() / 0x100000L;
		final long total_mem = rt.totalMemory() / 0x100000L;
		final long free_mem_scaled = free_mem / 0x100000L;


		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Returns the system's available memory from ActivityManager.MemoryInfo in whole
		// mebibytes. availMem is divided by 0x100000 (1,048,576) as a long before widening, so the
		// fraction is lost. Example: 3,500,000,000 bytes gives 3337.0.
		double availableMegs = mi.availMem / 0x100000L;

		return availableMegs;
	}

	/**
	 * Adds a "currentVer" object to the node from JsonUtils.createObjectNode(). This yields
	 * {"currentVer":{"version":"2.2.3","planVer":"1.0","publish":"false"}} alongside whatever that
	 * node already holds.
	 */
	public static ObjectNode generateTestVersionInfo() {

		ObjectNode result = JsonUtils.createObjectNode();

		ObjectNode current = new ObjectMapper().createObjectNode();
		current.put("version", "2.2.3");
		current.put("planVer", "1.0");
		// publish is stored as the text "false", not as a boolean node.
		current.put("publish", "false");

		// put with a node value replaces any currentVer field the result already holds.
		result.put("currentVer", current);

		return result;
	}
}
