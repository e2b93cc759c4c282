package com.ixrilin.wishbeen.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    private static final String PREF_NAME = "utils";
    private static final String PREF_ALLOW_LBS = "allowLBS";
    /**
     * Taps that come closer together than this are ignored by enableKey.
     */
    private static final long KEY_INTERVAL_MS = 500;
    private static long sLastKeyTime = 0;
    private static final AtomicInteger sAtomicInt = new AtomicInteger(0);

    public static void copyImageResourceToFile(Context context, int resId, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (output != null) try { output.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * The rgb part of a color as six hex digits, e.g. 0xFF5779BF gives "5779bf".
     */
    public static String decToHexForWebStyle(int color) {
        return String.format("%06x", color & 0xFFFFFF);
    }

    /**
     * False for a second tap within KEY_INTERVAL_MS, so a double tap starts one action only.
     */
    public static synchronized boolean enableKey() {
        long now = System.currentTimeMillis();
        if (now - sLastKeyTime < KEY_INTERVAL_MS) return false;
        sLastKeyTime = now;
        return true;
    }

    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Percent-encodes what may not stand in a URL as is (spaces, non-ASCII characters), and
     * leaves its delimiters and any existing escapes alone.
     */
    public static String encodeURL(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c > 0x20 && c < 0x7F && c != '"' && c != '<' && c != '>' && c != '\\'
                    && c != '^' && c != '`' && c != '{' && c != '|' && c != '}') {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    /**
     * HMAC-SHA1 of data with key, in URL-safe Base64 so that it can stand as a path segment.
     */
    public static String encryptToHmacSHA1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts up from min and starts over at min once max is reached.
     */
    public static int getAutomicInt(int min, int max) {
        int value = sAtomicInt.incrementAndGet();
        if (value < min || value >= max) {
            sAtomicInt.set(min);
            value = min;
        }
        return value;
    }

    /**
     * An ISO-8601 date of the server in the given pattern and the device's time zone; a text that
     * is not such a date is returned as it is.
     */
    public static String getDataFormat(String isoDate, String pattern) {
        Calendar calendar = ISO8601Date.parse(isoDate);
        if (calendar == null) return isoDate;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The file URI of a downloaded file, or "" when it is not on the device.
     */
    public static String getDownloadFileUri(String localPath) {
        File file = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + localPath);
        return file.exists() ? "file://" + file.getPath() : "";
    }

    public static String getFileUri(String path) {
        return "file://" + path;
    }

    public static int getMeasuredHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Distance in meters between two points on the earth's surface (haversine).
     */
    public static double getMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String getNameOfUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) path = url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int getPixelFormDp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The height that keeps the width:height ratio at the given width.
     */
    public static int getRatioSize(float width, float height, int targetWidth) {
        if (width == 0) return 0;
        return (int) (targetWidth * height / width);
    }

    public static String getResUri(int resId) {
        return "res:///" + resId;
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void hideSoftKey(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isAllowLBS(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_ALLOW_LBS, false);
    }

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isHttpProtocol(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True for an address of the service whose path is one a screen of the app shows.
     */
    public static boolean isUrlEnableAppUi(String url) {
        if (!isHttpProtocol(url) || !isWishbeenUrl(url)) return false;
        String path = Uri.parse(url).getPath();
        return path != null && path.matches("/(plan|spot|post)/[^/]+/?|/myPage/user/[^/]+/?|/(plans|spots|city)/?|/ajax/verifyingEmail");
    }

    /**
     * False only for a web address outside the service's host; other schemes are left to the
     * caller.
     */
    public static boolean isWishbeenUrl(String url) {
        if (!isHttpProtocol(url)) return true;
        String host = Uri.parse(url).getHost();
        String root = Initializer.getInstance().requestHostRoot;
        String rootHost = root == null ? null : Uri.parse(root).getHost();
        return host != null && host.equals(rootHost);
    }

    public static String numberCommaFormat(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }

    /**
     * Releases the drawables of a view tree and empties its groups, once the screen is gone.
     */
    public static void recursiveRecycle(View view) {
        if (view == null) return;
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) group.removeAllViews();
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * Draws the view again whenever its bounds change, e.g. when the soft keyboard opens.
     */
    public static void redrawViewOnLayoutChange(BaseActivity activity, final View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (b - t != ob - ot) v.invalidate();
            }
        });
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static String removeProtocal(String uri) {
        int index = uri.indexOf("://");
        return index < 0 ? uri : uri.substring(index + 3);
    }

    public static void sendStream(InputStream input, FileOutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    public static void setAllowLBS(Context context, boolean allow) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_ALLOW_LBS, allow).apply();
    }

    public static void showSoftKey(BaseActivity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the count on the launcher icon through the launchers' badge broadcast.
     */
    public static void updateIconBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
