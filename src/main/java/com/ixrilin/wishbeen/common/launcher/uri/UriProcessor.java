/*
 * Turns an incoming deep-link URI into one screen launch in two steps that share static fields.
 * parseUri reads the path and query into the fields. A later checkAndStart picks the first filled
 * field in a fixed priority order, starts the matching activity and then clears everything.
 * Because the state is static, a parsed URI stays pending until checkAndStart consumes it, even
 * across activities. A URI whose path matches no known pattern is still kept as mUri and opened in
 * the web view as a fallback.
 */
package com.ixrilin.wishbeen.common.launcher.uri;

import com.ixrilin.wishbeen.common.init.Initializer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import org.apache.commons.lang3.StringUtils;

public class UriProcessor {
    /**
     * Last parsed URI, kept for the web-view fallback when no specific field is set.
     */
    private static Uri mUri;
    /**
     * Set only for /redirect/... links; it is opened in the web view ahead of the search queries.
     */
    private static Uri commerceUri;
    private static String planId = "";
    private static String postId = "";
    private static String spotId = "";
    private static String curationTag = "";
    private static String communityName = "";
    private static String city = "";
    private static String planSearchQuery = "";
    private static String spotSearchQuery = "";
    private static String communitySearchQuery = "";

    /**
     * Parameters of an email-verification link; a non-empty email is what selects that branch in
     * checkAndStart.
     */
    public static class ParamVerifyEmail {
        public static String email = "";
        public static String authKey = "";
    }

    /**
     * Parameters of a /myPage/user/<id> link; active holds the raw value of the active query
     * parameter, which is null when that parameter is absent.
     */
    public static class ParamMyPage {
        public static String userId = "";
        public static String active = "";
    }

    /**
     * Resets every field to its empty value so a consumed link is not launched twice;
     * checkAndStart calls it after each launch.
     */
    private static void clear() {
        mUri = null;

        ParamVerifyEmail.email = "";
        ParamVerifyEmail.authKey = "";
        ParamMyPage.userId = "";
        ParamMyPage.active = "";
        commerceUri = null;
        planId = "";
        spotId = "";
        postId = "";
        city = "";
        curationTag = "";
        communityName = "";
        planSearchQuery = "";
        spotSearchQuery = "";
        communitySearchQuery = "";
    }

    /**
     * Branches are tested top to bottom and only the first match launches, so with both planId and
     * spotId set only the plan opens. StringUtils.isEmpty treats null as empty, which covers query
     * parameters that were missing.
     */
    public static void checkAndStart(final Context context) {
        final Context c = context;

        if(!StringUtils.isEmpty(ParamVerifyEmail.email)) { // email verification
            Intent i = new Intent(context, EmailVerifyActivity.class);
            i.putExtra("email", ParamVerifyEmail.email);
            i.putExtra("authKey", ParamVerifyEmail.authKey);
            context.startActivity(i);
        }
        else if(!StringUtils.isEmpty(planId)) {
            Intent i = new Intent(context, PlanDetailActivity.class);
            i.putExtra("onOffType", 1);
            i.putExtra("planId", planId);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(spotId)) {
            Intent i = new Intent(context, SpotDetailActivity.class);
            i.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            i.putExtra("onOffType", 1);
            i.putExtra("spotId", spotId);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(postId)) {
            Intent i = new Intent(context, PostDetailActivity.class);
            i.putExtra("postId", postId);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(city) && !StringUtils.isEmpty(curationTag)) {
            // Copied to a final local so the listener still sees the tag if it runs after clear()
            // at the end of this method has emptied the field.
            final String curationTagValue = curationTag;
            // The city value is passed as both constructor arguments; the screen is started inside
            // the listener that reset calls back.
            WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(city, city);
            service.reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
                @Override
                public void onEvent(WishBeenServiceHelper.Service service) {
                    RecommendParam param = new RecommendParam();
                    param.setService(service);
                    param.setCurationTagId(curationTagValue);
                    Intent i = new Intent(c, RecommendActivity.class);
                    i.putExtra("param", param);
                    c.startActivity(i);
                }
            });
        } else if(!StringUtils.isEmpty(city) && !StringUtils.isEmpty(communityName)) {
            final String communityNameValue = communityName;
            WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(city, city);
            service.reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
                @Override
                public void onEvent(WishBeenServiceHelper.Service service) {
                    PostParam param = new PostParam();
                    // The post list is configured from the first community setting of the city's
                    // service.
                    JsonNode node = service.getNodeCommunitySettings().get(0);
                    PostParam.ParamSetting paramSetting = new PostParam.ParamSetting(node);
                    param.setParamSetting(paramSetting);
                    param.setService(service);
                    param.setText(communityNameValue);
                    Intent i = new Intent(c, PostListActivity.class);
                    i.putExtra("param", param);
                    c.startActivity(i);
                }
            });
        } else if(!StringUtils.isEmpty(city)) {
            // A city with neither a tag nor a community name starts no activity; it goes out as a
            // common broadcast with code 1 and the city value.
            BroadcastHandler.sendCommonBroadcast(BaseWishBeenApplication.context, 1, city);
        } else if(!StringUtils.isEmpty(ParamMyPage.userId)) {
            Intent i = new Intent(context, MyPageActivity.class);
            i.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
            i.putExtra("authorId", ParamMyPage.userId);
            i.putExtra("active", ParamMyPage.active);
            context.startActivity(i);
        } else if(commerceUri != null) {
            String url = commerceUri.toString().replace("ixrilin://", "https://");
            Intent i = new Intent(context, CommonWebviewActivity.class);
            i.putExtra("url", url);
            i.putExtra("screen_type", 3);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(planSearchQuery)) {
            PlanParam param = new PlanParam();
            param.setQueryString(planSearchQuery);
            // regionService picks the global service when the param's region is empty, and a
            // region-specific service otherwise.
            param.setService(regionService(param.region));
            Intent i = new Intent(context, PlanListActivity.class);
            i.putExtra("param", param);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(spotSearchQuery)) {
            SpotParam param = new SpotParam();
            param.setQueryString(spotSearchQuery);
            Intent i = new Intent(context, SpotListActivity2.class);
            i.putExtra("param", param);
            context.startActivity(i);
        } else if(!StringUtils.isEmpty(communitySearchQuery)) {
            PostParam param = new PostParam();
            param.setQueryString(communitySearchQuery);
            param.setService(regionService(param.region));
            Intent i = new Intent(context, PostListActivity.class);
            i.putExtra("param", param);
            context.startActivity(i);
        } else {
            if(mUri != null) {
                String url = mUri.toString().replace("ixrilin://", "https://");
                Intent i = new Intent(context, CommonWebviewActivity.class);
                i.putExtra("url", url);
                i.putExtra("screen_type", 3);
                context.startActivity(i);
            } else {
                // Nothing was parsed, so there is nothing to clear.
                return;
            }
        }

        clear();
    }

    /** The service of the region a search link names, or the global one when it names none. */
    private static WishBeenServiceHelper.Service regionService(String region) {
        return StringUtils.isEmpty(region) ? Initializer.getInstance().serviceHelper.get("global") : new WishBeenServiceHelper.Service("", region);
    }

    /**
     * Records the URI and fills the fields of at most one pattern from its path. Earlier values
     * are not cleared here; that happens in checkAndStart. A null URI leaves all state untouched.
     */
    public static void parseUri(Uri uri) {
        if(uri == null) {
            return;
        }

        String pkgName = BaseWishBeenApplication.packageName;
        String t = "###################################### Request Uri : " + uri;
        // Stored before the path checks so even an unrecognized link can fall back to the web
        // view.
        mUri = uri;

        String pathSegment = uri.getPath();

        if(pathSegment.equals("")) {
            return;
        } else if(pathSegment.equals("/ajax/verifyingEmail")) {
            ParamVerifyEmail.email = uri.getQueryParameter("email");
            ParamVerifyEmail.authKey = uri.getQueryParameter("authKey");
        } else {
            // Drops the leading slash before splitting: /plan/123 gives [plan, 123] and sets
            // planId to 123. split discards trailing empty pieces, so /plan/ gives only [plan] and
            // matches nothing.
            String segment[] = pathSegment.substring(1).split("/");

            if(segment.length >= 2) {
                if(segment[0].equals("plan")) {
                    planId = segment[1];
                } else if(segment[0].equals("spot")) {
                    spotId = segment[1];
                } else if(segment[0].equals("post")) {
                    postId = segment[1];
                } else if(segment[0].equals("myPage") && segment[1].equals("user")) {
                    if(segment.length >= 3) {
                        ParamMyPage.userId = segment[2];
                        ParamMyPage.active = uri.getQueryParameter("active");
                    }
                } else if(segment[0].equals("redirect")) {
                    commerceUri = uri;
                }
            } else if(segment.length >= 1) {
                if(segment[0].equals("plans")) {
                    // The whole raw query string is kept as the search query: /plans?q=paris
                    // stores q=paris.
                    planSearchQuery = uri.getQuery();
                } else if(segment[0].equals("spots")) {
                    spotSearchQuery = uri.getQuery();
                } else if(segment[0].equals("community")) {
                    communitySearchQuery = uri.getQuery();
                } else if(segment[0].equals("city")) {
                    // Each parameter is read only when present, and only its first value is kept,
                    // so ?serviceType=a&serviceType=b sets city to a.
                    if(uri.getQueryParameters("serviceType").size() > 0) {
                        city = uri.getQueryParameters("serviceType").get(0);
                    }

                    if(uri.getQueryParameters("curationTag").size() > 0) {
                        curationTag = uri.getQueryParameters("curationTag").get(0);
                    }

                    if(uri.getQueryParameters("communityName").size() > 0) {
                        communityName = uri.getQueryParameters("communityName").get(0);
                    }
                }
            }
        }
    }
}
