/*
 * Resolves the app's display locale from US and Korea, preferring the server's "w_lang" cookie for
 * the request host and falling back to the device locale. The result converts to and from the
 * server's hyphenated language form and lists the supported locales as JSON. It can also be
 * applied to an activity's resource configuration. updateLocale sends a new language to the server
 * and then re-reads the cookie instead of using the argument directly.
 */
package com.ixrilin.wishbeen.common.init;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class WishBeenLocale {

    private Locale mCurrentLocale;
    private List<Locale> mListLocale;

    public WishBeenLocale(Activity activity, String host) {
        setContextLocale(activity, host);
    }

    public Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    public String getCurrentLocaleName() {
        return mCurrentLocale.getDisplayLanguage(mCurrentLocale);
    }

    /**
     * Example: Locale.KOREA prints as "ko_KR" and becomes "ko-KR"; parseLocale reverses it.
     */
    private String getParamLanguage(Locale locale) {
        return locale.toString().replaceAll("_", "-");
    }

    public String getCurrentParamLanguage() {
        return getParamLanguage(mCurrentLocale);
    }

    public String getLanguage() {
        return mCurrentLocale.getLanguage();
    }

    /**
     * One object per supported locale, each holding its toString form and its language name
     * written in that language, for instance "en_US" with "English".
     */
    public ArrayNode getNodeLocales() {
        ArrayNode nodeLocales = JsonUtils.createArrayNode();

        for (Locale locale : mListLocale) {
            ObjectNode nodeLocale = JsonUtils.createObjectNode();
            nodeLocale.put("locale", locale.toString());
            nodeLocale.put("name", locale.getDisplayLanguage(locale));

            nodeLocales.add(nodeLocale);
        }

        return nodeLocales;
    }

    public boolean isKorea() {
        return mCurrentLocale.equals(Locale.KOREA);
    }

    /**
     * Applies the current locale only to the given activity's resources.
     */
    public void setContextLocale(Activity activity) {
        Configuration configuration = new Configuration();
        configuration.locale = mCurrentLocale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /**
     * Accepts hyphen or underscore forms and needs both language and country: "ko-KR" becomes
     * Locale("ko", "KR"). A single part such as "en" has no second element and throws.
     */
    public static Locale parseLocale(String localeString) {
        localeString = localeString.replaceAll("-", "_");
        String[] substrings = localeString.split("_");

        return new Locale(substrings[0], substrings[1]);
    }

    /**
     * The supported list is rebuilt on every call, so repeated calls do not add duplicates.
     */
    private void setContextLocale(Activity activity, String host) {
        mListLocale = new ArrayList<>();
        mListLocale.add(Locale.US);
        mListLocale.add(Locale.KOREA);

        CookieSyncManager.createInstance(BaseWishBeenApplication.context);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(host);

        // language stored by the server in the "w_lang" cookie, if any
        String language = "";
        if (cookieString != null) {
            // Example: "a=1; w_lang=ko-KR" becomes "a=1;w_lang=ko-KR", splits into "a=1" and
            // "w_lang=ko-KR", and yields "ko-KR". The first w_lang pair wins.
            cookieString = cookieString.replaceAll(" ", "");
            String[] cookies = cookieString.split(";");
            for (int i = 0; i < cookies.length; i++) {
                String[] cookieKeyValue = cookies[i].split("=");

                if (cookieKeyValue[0].equals("w_lang")) {
                    language = cookieKeyValue[1];
                    break;
                }
            }
        }

        // Without a cookie value, only an exact Korea device locale selects Korea. Every other
        // device locale, including Korean with another country, falls back to US.
        if (language.isEmpty()) {
            if (Locale.getDefault().equals(Locale.KOREA))
                mCurrentLocale = Locale.KOREA;
            else
                mCurrentLocale = Locale.US;
        } else {
            mCurrentLocale = parseLocale(language);
        }

        if (activity != null)
            setContextLocale(activity);
    }

    /**
     * The listener is called without a null check, so callers must pass one. On success the locale
     * is re-resolved from the cookie for the root host and applied to the page's activity. The
     * listener receives the requested locale, which need not equal the one resolved from the
     * cookie.
     */
    public void updateLocale(final ScreenPage screenPage, final Locale locale, final DefaultEventListener<Locale> listener) {
        String paramLanguage = getParamLanguage(locale);

        HashMap<UUID, Object> param = new HashMap<>();
        param.put(InitRequester.SetLanguage.PARAM_LANGUAGE, paramLanguage);

        new InitRequester.SetLanguage(screenPage, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                setContextLocale(screenPage.getBaseActivity(), Initializer.getInstance().requestHostRoot);
                listener.onEvent(locale);
            }
        });
    }
}
