package com.ixrilin.wishbeen.common.main.city.sub;

import android.app.Activity;

import com.ixrilin.wishbeen.common.common.constants.Constants;

/**
 * The weather of a city as the icon code of the weather service gives it: two digits for the
 * weather and "d" or "n" for day or night, e.g. "10n".
 */
public class WeatherInfo {
    private static final String[] CODES = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};

    private static int indexOf(String iconCode) {
        if (iconCode == null || iconCode.length() < 2) return -1;
        String code = iconCode.substring(0, 2);
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) return i;
        }
        return -1;
    }

    /**
     * The icon of the weather, or 0 for a code the app does not know.
     */
    public static int getWeatherIconRes(String iconCode) {
        int index = indexOf(iconCode);
        if (index < 0) return 0;
        boolean night = iconCode.endsWith("n");
        return Constants.WEATHER_ICON_LIST[index][night ? 1 : 0];
    }

    public static String getWeatherText(Activity activity, String iconCode) {
        int index = indexOf(iconCode);
        if (index < 0) return "";
        return activity.getString(Constants.WEATHER_ICON_LIST[index][2]);
    }
}
