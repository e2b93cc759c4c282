/*
 * Builds and holds the app-wide startup configuration: server host strings, web page links, stored
 * version and on/off status, and lookup tables parsed from a cached init-data JSON file.
 * getInstance creates one shared instance and runs load, which derives everything from application
 * settings, the device locale and files in internal storage. setInitData fetches fresh init data
 * from the server, writes it to that file and runs load again, so every field is recomputed.
 * saveVersionInfo and saveOnOffStatus write their values to their own files and update memory, so
 * a later load reads the same values back.
 */
package com.ixrilin.wishbeen.common.init;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.init.data.CostTypes;
import com.ixrilin.wishbeen.common.init.data.Countries;
import com.ixrilin.wishbeen.common.init.data.Currencies;
import com.ixrilin.wishbeen.common.init.data.DefaultImages;
import com.ixrilin.wishbeen.common.init.data.Durations;
import com.ixrilin.wishbeen.common.init.data.PostTags;
import com.ixrilin.wishbeen.common.init.data.SpotCategories;
import com.ixrilin.wishbeen.common.init.data.TourThemes;
import com.ixrilin.wishbeen.common.init.data.TransportTypes;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Initializer {

    private static final String URL_WISHBEEN_HOTEL = "/commerce/widget?target=hotel&osType=android&appType=%s";
    private static final String URL_WISHBEEN_FLIGHT = "/commerce/widget?target=flight&osType=android&appType=%s";
    private static final String URL_WISHBEEN_CASHBACK = "/cashBack/page?osType=android&appType=%s";

    private static final String URL_ABOUT = "/mobile/service?isMobileApp=true";
    private static final String URL_TERMS_OF_SERVICE = "/ajax/term";
    private static final String URL_TERMS_OF_SERVICE2 = "/ajax/term";
    private static final String URL_PRIVACY_POLICY = "/ajax/privacyPolicy";
    private static final String URL_PRIVACY_POLICY2 = "/ajax/policy";
    private static final String URL_PRIVACY_POLICY3 = "/ajax/policyOptional";

    private static final String URL_NOTICE_EN = "http://notice-blog.example/p/notice.html";
    private static final String URL_NOTICE_KO = "http://m.blog.naver.com/PostList.nhn?blogId=travelnotes&categoryNo=35&logCode=0&categoryName=\uacf5\uc9c0\uc0ac\ud56d";

    /**
     * Lazily created singleton. nodeCurrentVer is also static and keeps its value across reloads
     * when no version file exists.
     */
    private static Initializer initializer;
    private static JsonNode nodeCurrentVer;

    /**
     * Stays 0 on the first load when the status file is missing. On a reload with the file still
     * missing, it keeps its previous value.
     */
    public int onOffStatus;

    public String requestHostRoot;
    public String requestHostVersion;
    public String requestHostUrl;

    /**
     * Whole hours from UTC of the default time zone.
     */
    public long timeOffset;

    public SpotCategories spotCategories;
    public Countries countries;
    public Durations durations;

    public TourThemes tourThemes;
    public PostTags postTags;
    public TransportTypes transportTypes;
    public CostTypes costTypes;
    public DefaultImages defaultImages;
    public WishBeenLocale locale;
    public Currencies currencies;
    public Account account;
    public WishBeenServiceHelper serviceHelper;

    public String urlWishBeenHotel;
    public String urlWishBeenFlight;
    public String urlWishBeenCashback;

    public String urlAbout;
    public String urlTermsOfService;
    public String urlTermsOfService2;
    public String urlPrivacyPolicy;
    public String urlPrivacyPolicy2;
    public String urlPrivacyPolicy3;

    public String urlNotice;

    /**
     * Synchronized so concurrent first calls create and load only one instance. load runs inside
     * the lock, so the first caller waits for the file reads.
     */
    public static synchronized Initializer getInstance() {
        if (initializer == null) {
            initializer = new Initializer();
            initializer.load();
        }

        return initializer;
    }

    private void load() {
        // ZONE_OFFSET is the raw zone offset in milliseconds, without daylight saving. toHours
        // truncates, so 32,400,000 ms gives 9 and a 5.5-hour offset gives 5.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        timeOffset = TimeUnit.MILLISECONDS.toHours(cal.get(Calendar.ZONE_OFFSET));

        Constants.ServerEnv serverEnv = WishBeenUtils.getServerEnv();

        String requestHostPrefix = BaseWishBeenApplication.getInstance().getRequestHostPrefix();
        String requestHostSurfix = BaseWishBeenApplication.getInstance().getRequestHostSurfix();
        String serverApiVersion = BaseWishBeenApplication.getInstance().getServerApiVersion();

        // Example with prefix P, suffix S and API version V on a Korean device under REAL or TEST:
        // root P.co.kr, version P.co.kr/V, URL P.co.kr/V/S. Under DEV no domain or version is
        // added, giving P and P/S. An environment not listed here leaves the three host fields as
        // they were.
        switch (serverEnv) {
            case REAL:
            case TEST:
                if (Locale.getDefault().equals(Locale.KOREA)) {
                    requestHostRoot = requestHostPrefix + ".co.kr";
                } else {
                    requestHostRoot = requestHostPrefix + ".com";
                }

                requestHostVersion = requestHostRoot + "/" + serverApiVersion;
                requestHostUrl = requestHostVersion + "/" + requestHostSurfix;
                break;
            case DEV:
                requestHostRoot = requestHostPrefix;
                requestHostVersion = requestHostPrefix;
                requestHostUrl = requestHostVersion + "/" + requestHostSurfix;
                break;
        }

        // Passing no activity means only the current locale is resolved from the cookies for the
        // root host; no activity resources are updated.
        locale = new WishBeenLocale(null, requestHostRoot);

        String appType = AppInfos.getInstance().whoAmI().APP_TYPE.toLowerCase();

        if (locale.isKorea()) {
            urlNotice = URL_NOTICE_KO;
        } else {
            urlNotice = URL_NOTICE_EN;
        }

        // The widget links hang off the root host without the API version, while the about, terms
        // and privacy links below use the versioned host. appType, the lowercased APP_TYPE, fills
        // the %s.
        urlWishBeenHotel = requestHostRoot + String.format(URL_WISHBEEN_HOTEL, appType);
        urlWishBeenFlight = requestHostRoot + String.format(URL_WISHBEEN_FLIGHT, appType);
        urlWishBeenCashback = requestHostRoot + String.format(URL_WISHBEEN_CASHBACK, appType);

        // The "marieinjeju" app type uses fixed external pages instead of server paths.
        if (appType.equals("marieinjeju")) {
            urlAbout = "http://event.partner-resort.example/";
            urlTermsOfService = "http://m.partner-wedding.example/app/?TID2=#stipulation";
            urlTermsOfService2 = "http://m.partner-wedding.example/app/?TID2=#stipulation";
            urlPrivacyPolicy = "http://m.partner-wedding.example/app/?TID2=#privacy";
            urlPrivacyPolicy2 = "http://m.partner-wedding.example/app/?TID2=#privacy";
            urlPrivacyPolicy3 = "http://m.partner-wedding.example/app/?TID2=#privacy";
        } else {
            urlAbout = requestHostVersion + URL_ABOUT;
            urlTermsOfService = requestHostVersion + URL_TERMS_OF_SERVICE;
            urlTermsOfService2 = requestHostVersion + URL_TERMS_OF_SERVICE2;
            urlPrivacyPolicy = requestHostVersion + URL_PRIVACY_POLICY;
            urlPrivacyPolicy2 = requestHostVersion + URL_PRIVACY_POLICY2;
            urlPrivacyPolicy3 = requestHostVersion + URL_PRIVACY_POLICY3;
        }

        // A missing version file leaves nodeCurrentVer unchanged, while any other read error
        // aborts loading.
        try {
            JsonNode nodeVersionInfo = JsonUtils.stringToJsonNode(WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_VERSION_INFO));
            if (nodeVersionInfo != null)
                nodeCurrentVer = nodeVersionInfo.get("currentVer");
        } catch (FileNotFoundException e1) {
            // ignore ...
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The file holds the decimal text written by saveOnOffStatus, for example "1" for status
        // 1.
        try {
            String onOffStatusString = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_ON_OFF_STATUS);
            onOffStatus = Integer.parseInt(onOffStatusString);
        } catch (FileNotFoundException e1) {
            // ignore ...
        } catch (IOException e) {
            throw new RuntimeException();
        }

        account = Account.getInstance();

        String data;

        // Any read failure, including a missing file before the first setInitData, falls back to
        // empty data.
        try {
            data = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA);
        } catch (IOException e) {
            data = "";
        }

        // Only NullPointerException is caught. When parsing or a lookup yields null, the warning
        // is logged, and tables not yet reached keep their previous values, or stay null on the
        // first load. Tables are built in order, so a failure partway leaves the earlier ones
        // refreshed. path returns a missing node for absent keys, but the category lookup uses
        // get, which returns null.
        try {
            JsonNode node = JsonUtils.stringToJsonNode(data);
            currencies = new Currencies(node.path("currencies"));
            postTags = new PostTags(node.path("postTags"));
            defaultImages = new DefaultImages(node.path("defaultImage"));
            spotCategories = new SpotCategories(node.path("define").get("category"));
            countries = new Countries(node.path("define").path("country"));
            tourThemes = new TourThemes(node.path("define").path("tourtheme"));
            durations = new Durations(node.path("define").path("duration"));
            costTypes = new CostTypes(node.path("define").path("costType"));
            transportTypes = new TransportTypes(node.path("define").path("transportType"));
            serviceHelper = new WishBeenServiceHelper(node.path("serviceType"));

        } catch (NullPointerException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
    }

    /**
     * Requires version info from the file or from saveVersionInfo, because nodeCurrentVer is
     * dereferenced directly.
     */
    public String getCurrentPlanVer() {
        return nodeCurrentVer.get("planVer").asText();
    }

    /**
     * True only when the stored currentVer has a "publish" flag that reads as true.
     */
    public boolean isNeedToUpdate() {
        if (nodeCurrentVer.get("publish").asBoolean())
            return true;

        return false;
    }

    /**
     * Only the file is deleted; tables already in memory stay until the next load.
     */
    public void removeInitData() {
        WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA);
    }

    public void saveOnOffStatus(int onOffStatus) {
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ON_OFF_STATUS, "" + onOffStatus);
        this.onOffStatus = onOffStatus;
    }

    /**
     * Persists the full version node but keeps only its currentVer child in memory, matching what
     * load extracts from the file.
     */
    public void saveVersionInfo(JsonNode nodeVersionInfo) {
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_VERSION_INFO, nodeVersionInfo.toString());
        nodeCurrentVer = nodeVersionInfo.get("currentVer");
    }

    /**
     * The reply is written to the init-data file before load runs, because load reads the tables
     * from that file rather than from the reply. A reply without a "me" node clears the stored
     * user; otherwise the user is replaced. The listener is optional and runs after the reload.
     */
    public void setInitData(ScreenPage screenPage, final DefaultEventListener<Void> listener) {
        new InitRequester.Fetch(screenPage).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                if (response.nodeData == null || response.nodeData.equals("")) {
                    throw new RuntimeException("no init data!!!");
                }

                JsonNode nodeMe = response.nodeData.get("me");

                if (nodeMe == null) {
                    User.getInstance().remove();
                } else {
                    User.getInstance().set(nodeMe);
                }

                WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA, response.nodeData.toString());
                Initializer.this.load();

                if (listener != null) {
                    listener.onEvent(null);
                }
            }
        });
    }
}
