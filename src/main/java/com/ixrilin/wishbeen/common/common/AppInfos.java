/*
 * Describes the four app variants this code base can be built as, each with a type key, a display
 * name read from string resources and an Android package name. All four are created in static
 * initializers that call BaseWishBeenApplication.context, so that context must be set before this
 * class is first touched. One shared instance keeps them in a list. whoAmI matches the running
 * package name against that list to tell which variant is running.
 */
package com.ixrilin.wishbeen.common.common;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.util.ArrayList;
import java.util.List;

public class AppInfos {

    public static class App {
        public final String APP_TYPE;
        public final String DISPLAY_NAME;
        public final String PACKAGE_NAME;

        public App(String appType, String displayName, String packageName) {
            this.APP_TYPE = appType;
            this.DISPLAY_NAME = displayName;
            this.PACKAGE_NAME = packageName;
        }

        /**
         * This overloads Object.equals rather than overriding it, so it only applies when both
         * sides are typed as App. Two Apps count as equal when their APP_TYPE strings match,
         * whatever their display or package names.
         */
        public boolean equals(App obj) {
            return this.APP_TYPE.equals(obj.APP_TYPE);
        }

        @Override
        public String toString() {
            // Returns the type key, e.g. "Jeju" for APP_JEJU, not the localized display name.
            return this.APP_TYPE;
        }
    }

    /**
     * The display name is resolved once, at class load, so it stays in the locale that was active
     * then.
     */
    public static final App APP_GLOBAL = new App(
            "Global",
            BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_global),
            "com.ixrilin.wishbeen"
    );
    public static final App APP_JEJU = new App(
            "Jeju",
            BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_jeju),
            "com.ixrilin.wishbeen.jeju"
    );
    public static final App APP_SINGAPORE = new App(
            "Singapore",
            BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_singapore),
            "com.ixrilin.wishbeen.singapore"
    );
    public static final App APP_MARIEINJEJU = new App(
            "MarieInJeju",
            BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_marie_in_jeju),
            "com.ixrilin.wishbeen.marieinjeju"
    );

    // Must be created after the App constants so the list does not hold nulls
    private static AppInfos mAppInfos = new AppInfos();

    private List<App> mListApp;

    /**
     * The list order is Global, Jeju, Singapore, MarieInJeju, and whoAmI searches in this order.
     */
    private AppInfos() {
        mListApp = new ArrayList<>();
        mListApp.add(APP_GLOBAL);
        mListApp.add(APP_JEJU);
        mListApp.add(APP_SINGAPORE);
        mListApp.add(APP_MARIEINJEJU);
    }

    public static AppInfos getInstance() {
        return AppInfos.mAppInfos;
    }

    /**
     * This returns the internal list itself, so a caller that changes it changes the shared
     * instance.
     */
    public List<App> getListAppInfo() {
        return this.mListApp;
    }

    /**
     * The match is exact: a package "com.ixrilin.wishbeen.jeju" yields APP_JEJU. A package not in
     * the list throws a RuntimeException with no message.
     */
    public App whoAmI() {
        for (int i = 0; i < mListApp.size(); i++) {
            if (mListApp.get(i).PACKAGE_NAME.equals(BaseWishBeenApplication.context.getPackageName())) {
                return mListApp.get(i);
            }
        }
        throw new RuntimeException();
    }

}
