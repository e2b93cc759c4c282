package com.ixrilin.wishbeen.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.BuildConfig;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseStartUpActivity;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.uri.UriProcessor;
import com.ixrilin.wishbeen.common.requester.ViewerRequester;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

public class WishBeenUtils {
    private static final String PLAN_DATE_FORMAT = "yyyy-MM-dd";
    private static Constants.ServerEnv sServerEnv;

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * True for a logged-in user; otherwise the intro screen opens so that the user can log in.
     */
    public static boolean checkLogin(Context context) {
        if (User.getInstance().isLogined()) return true;
        Intent intent = new Intent(context, IntroActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /**
     * The button that brings a list back to its top, added at the bottom right of parent.
     */
    public static VisibleLayout createBtnGoToTopView(FrameLayout parent) {
        Context context = parent.getContext();
        VisibleLayout layout = new VisibleLayout(context);
        int padding = Utils.getPixelFormDp(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        ImageView button = new ImageView(context);
        button.setId(R.id.btn_go_to_top);
        button.setImageResource(R.drawable.btn_go_to_top);
        layout.addView(button);
        parent.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return layout;
    }

    public static View createEmptyView(int height) {
        View view = new View(BaseWishBeenApplication.context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public static boolean deleteFileInInternalStorage(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * Opens an address: one of the service's pages that a screen of the app shows opens that
     * screen, another page of the service opens in the app's web view, and anything else in the
     * device's browser.
     */
    public static void doActionByUrl(Context context, String url) {
        if (Utils.isUrlEnableAppUi(url)) {
            UriProcessor.parseUri(Uri.parse(url));
            UriProcessor.checkAndStart(context);
            return;
        }
        Intent intent;
        if (Utils.isHttpProtocol(url) && Utils.isWishbeenUrl(url)) {
            intent = new Intent(context, CommonWebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra(Constants.KEY_SCREEN_TYPE, 3);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * As doActionByUrl, after counting the click for the campaign cpId when there is one.
     */
    public static void doActionByUrl(Context context, String url, String cpId) {
        if (!StringUtils.isEmpty(cpId)) {
            HashMap<UUID, Object> params = new HashMap<>();
            params.put(ViewerRequester.ClickCampaign.PARAM_CAMPAIGN_ID, cpId);
            new ViewerRequester.ClickCampaign(null, params).req();
        }
        doActionByUrl(context, url);
    }

    public static String getAppFullVersion() {
        return BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Date getDateFromPlanDateStr(String planDate) {
        try {
            return new SimpleDateFormat(PLAN_DATE_FORMAT, Locale.US).parse(planDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The estimated visit times of the init data, keyed by their value, each text after prefix.
     */
    public static LinkedHashMap<Object, String> getEstTimeMap(String prefix) {
        LinkedHashMap<Object, String> map = new LinkedHashMap<>();
        for (JsonNode item : Initializer.getInstance().durations.get()) {
            map.put(item.path("value").asInt(), prefix + item.path("name").asText());
        }
        return map;
    }

    public static Constants.ServerEnv getServerEnv() {
        if (sServerEnv == null) {
            sServerEnv = readServerEnv();
        }
        return sServerEnv;
    }

    /**
     * The data of a downloaded plan, or null when it is not on the device.
     */
    public static JsonNode getStoredPlan(String planId) {
        try {
            return JsonUtils.stringToJsonNode(readFromInternalStorage(
                    Constants.PATH_INTERNAL_DIR_DOWNLOAD + planId + "/" + Constants.FILE_NAME_PLAN_DATA));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A spot as the downloaded plans hold it, or null when none of them has it.
     */
    public static ObjectNode getStoredSpot(String spotId) {
        File[] dirs = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD).listFiles();
        if (dirs == null) return null;
        for (File dir : dirs) {
            JsonNode plan = getStoredPlan(dir.getName());
            if (plan == null) continue;
            for (JsonNode day : plan.path("events")) {
                for (JsonNode event : day) {
                    JsonNode spot = event.path("spot");
                    if (spotId.equals(spot.path("_id").asText())) return (ObjectNode) spot;
                }
            }
        }
        return null;
    }

    /**
     * A plan day as the user reads it, e.g. "01.31 (Wed)".
     */
    public static String getStrPlanDay(Date date, Locale locale) {
        return new SimpleDateFormat("MM.dd (EEE)", locale).format(date);
    }

    /**
     * The hour that starts a time-table slot; slot 0 is 6 AM and each slot is half an hour.
     */
    public static String getTimeStringFormIndex2(int timeIndex) {
        int hour = (6 + timeIndex / 2) % 24;
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + (hour < 12 ? " AM" : " PM");
    }

    /**
     * An address typed without a scheme gets http://.
     */
    public static String getUrlForm(String url) {
        if (url == null) return "";
        url = url.trim();
        return url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? url : "http://" + url;
    }

    public static void launchGoolePlay(BaseStartUpActivity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static String readFromInternalStorage(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) throw new FileNotFoundException(filePath);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Opens the mail app on a message to the service, with the app and device versions in it.
     */
    public static void sendFeedback(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + getAppFullVersion());
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.dialogs.showSimpleDialog(activity.getString(R.string.feedback_email));
        }
    }

    /**
     * Takes the environment that is kept in its file, so that a screen opened after a change
     * of environment uses the new one.
     */
    public static void setServerEnv(Context context) {
        sServerEnv = readServerEnv();
    }

    public static void setServerEnv(Constants.ServerEnv serverEnv) {
        sServerEnv = serverEnv;
        writeInInternalStorage(Constants.PATH_INTERNAL_FILE_SERVER_ENV, serverEnv.name());
    }

    public static void writeInInternalStorage(String filePath, String data) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Constants.ServerEnv readServerEnv() {
        try {
            return Constants.ServerEnv.valueOf(readFromInternalStorage(Constants.PATH_INTERNAL_FILE_SERVER_ENV).trim());
        } catch (IOException | IllegalArgumentException e) {
            return Constants.ServerEnv.REAL;
        }
    }
}
