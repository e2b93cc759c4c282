/*
 * Checks that push messages become notifications whose taps open the right screen, and that deep
 * links route to theirs. The links are tried both over a running app and from a cold start. push
 * feeds a message through the push broadcast and returns the notification posted for it. open
 * replays that notification's saved intent through NotiLauncherActivity. launch builds any
 * launcher screen, with a task-root flag that tells a cold start from a running app. link is also
 * used by other test classes to reach detail screens.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrilin.wishbeen.common.launcher.noti.NotiLauncherActivity;
import com.ixrilin.wishbeen.common.launcher.uri.UriLauncherActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Jobs 44 and 45: a push message and its notification, and the deep links of the app. */
public class PushAndLinkTest extends AppTest {
    /** The push service hands a message to the app's receiver, and the host runs what it starts. */
    private static Notification push(String message) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting first lets the test assert that exactly one new notification was posted.
        int before = Shadows.shadowOf(manager).getAllNotifications().size();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        // The message travels as the "message" extra of the push broadcast.
        app.sendBroadcast(intent);
        idle(100);
        AppHost.runStartedServices();
        assertEquals(before + 1, Shadows.shadowOf(manager).getAllNotifications().size());
        String text = com.ixrilin.wishbeen.common.utils.JsonUtils.stringToJsonNode(message).get("text").asText();
        // The notification is matched by the message's text field, because others may already be
        // posted.
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(Shadows.shadowOf(notification).getContentText()))) return notification;
        }
        throw new AssertionError("no notification shows " + text);
    }

    /** A launcher screen started by an intent, over the running app or as the root of a new task. */
    static <T extends Activity> T launch(Class<T> type, Intent intent, boolean running) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // When running is false the launcher is made the root of its task, as when a link starts
        // the app cold. When true it sits over an existing task.
        Shadows.shadowOf(controller.get()).setIsTaskRoot(!running);
        return AppHost.show(controller.setup().get());
    }

    private String planId;
    private String postId;

    /** Kim's plan and her post at a spot. */
    private void kimsPlanAndPost() throws Exception {
        // Kim's plan and post are created on the server before the app starts, so their ids can go
        // into messages and links.
        Seed kim = Seed.user("kim");
        planId = kim.plan("Seoul in a day", "sp0000000000seo1");
        postId = kim.post(1, "Market lunch", "Pancakes", "sp0000000000seo3");
    }

    /** A tap on the notification while the app runs. */
    private static NotiLauncherActivity open(Notification notification) {
        // The intent saved in the notification's PendingIntent is what a tap would deliver.
        return launch(NotiLauncherActivity.class, Shadows.shadowOf(notification.contentIntent).getSavedIntent(), true);
    }

    @Test
    public void pushedNoticesOpenTheirTargets() throws Exception {
        kimsPlanAndPost();
        startApp();

        // The link type and key select the target screen; plan, spot and post each open their
        // detail screen.
        Notification notice = push("{\"type\":0,\"text\":\"A plan for you\",\"linkType\":\"plan\",\"linkKey\":\"" + planId + "\"}");
        assertEquals("A plan for you", Shadows.shadowOf(notice).getContentText().toString());
        NotiLauncherActivity launcher = open(notice);
        assertShows(next(launcher, PlanDetailActivity.class), "Seoul in a day");

        launcher = open(push("{\"type\":0,\"text\":\"A spot\",\"linkType\":\"spot\",\"linkKey\":\"sp0000000000seo2\"}"));
        assertShows(next(launcher, SpotDetailActivity.class), "N Seoul Tower");

        launcher = open(push("{\"type\":0,\"text\":\"A post\",\"linkType\":\"post\",\"linkKey\":\"" + postId + "\"}"));
        assertShows(next(launcher, PostDetailActivity.class), "Pancakes");

        // A url link leaves the app: the launcher starts ACTION_VIEW on the link key itself.
        launcher = open(push("{\"type\":0,\"text\":\"News\",\"linkType\":\"url\",\"linkKey\":\"https://news.example/\"}"));
        Intent browser = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/", browser.getDataString());

        // Type 5 carries no linkType and opens the notification list instead.
        launcher = open(push("{\"type\":5,\"text\":\"kim liked your plan\",\"linkKey\":\"" + planId + "\"}"));
        next(launcher, NotificationActivity.class);
    }

    /** A link opened while the app runs, or from a cold start through the start screen. */
    static Activity link(String uri, boolean running) {
        return launch(UriLauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), running);
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        kimsPlanAndPost();
        // Kim's server id goes into the my-page link.
        String kimId = server.findUserByEmail("kim@example.com").get("_id").asText();
        MainActivity main = startApp();

        assertShows(next(link("ixrilin://localhost/plan/" + planId, true), PlanDetailActivity.class), "Seoul in a day");
        assertShows(next(link("ixrilin://localhost/spot/sp0000000000seo2", true), SpotDetailActivity.class), "N Seoul Tower");
        assertShows(next(link("ixrilin://localhost/post/" + postId, true), PostDetailActivity.class), "Pancakes");
        assertShows(next(link("ixrilin://localhost/myPage/user/" + kimId + "?active=myPlan", true), MyPageActivity.class), "kim");
        next(link("ixrilin://localhost/ajax/verifyingEmail?email=kim@example.com&authKey=nokey", true), EmailVerifyActivity.class);
        Activity web = next(link("ixrilin://localhost/redirect/partner?to=hotel", true), CommonWebviewActivity.class);
        // The redirect path opens in the web screen as https, with the same host, path and query.
        assertEquals("https://localhost/redirect/partner?to=hotel", web.getIntent().getStringExtra("url"));
        assertShows(next(link("ixrilin://localhost/plans?searchByRegion=Seoul", true), PlanListActivity.class), "Seoul in a day");
        assertShows(next(link("ixrilin://localhost/spots?searchByRegion=Tokyo", true), SpotListActivity2.class), "Senso-ji");
        // a pair with no value is skipped and the rest still applies
        assertShows(next(link("ixrilin://localhost/spots?sortBy=&searchByRegion=Tokyo", true), SpotListActivity2.class), "Senso-ji");
        assertShows(next(link("ixrilin://localhost/community?searchByRegion=Seoul", true), PostListActivity.class), "Market lunch");
        // A Tokyo post by another user is added so that the community list can be checked for
        // region filtering.
        Seed.user("lee").post(1, "Temple morning", "Go at six", "sp0000000000tok1");
        Activity tokyo = next(link("ixrilin://localhost/community?searchByRegion=Tokyo", true), PostListActivity.class);
        assertShows(tokyo, "Temple morning");
        // Only the posts of the linked region are listed, so Kim's Seoul post is absent.
        assertFalse(text(tokyo).contains("Market lunch"));
        assertShows(next(link("ixrilin://localhost/city?serviceType=seoul&curationTag=walks", true), RecommendActivity.class), "A walk up Namsan");
        assertShows(next(link("ixrilin://localhost/city?serviceType=seoul&communityName=Market", true), PostListActivity.class), "Market lunch");
        // A city link with only a serviceType opens no screen that is checked. The test waits for
        // the home screen's selected tab to read Tokyo.
        link("ixrilin://localhost/city?serviceType=tokyo", true);
        WishBeenTabLayout tabs = (WishBeenTabLayout) findAll(main.getWindow().getDecorView(), WishBeenTabLayout.class).get(0);
        assertTrue(waitFor(() -> text(tabs.getTab(tabs.getSelectedTabPosition())).contains("Tokyo")));
        next(link("ixrilin://localhost/about/team", true), CommonWebviewActivity.class);
    }

    @Test
    public void aLinkFromAColdStartOpensAfterTheHomeScreen() throws Exception {
        String planId = Seed.user("kim").plan("Seoul in a day", "sp0000000000seo1");
        // With running false the launcher is the task root, so the start screen comes first, then
        // home, and only then the linked plan.
        Activity launcher = link("ixrilin://localhost/plan/" + planId, false);
        Activity start = next(launcher, StartUpActivity.class);
        MainActivity main = AppHost.follow(start, MainActivity.class, 60000);
        assertShows(next(main, PlanDetailActivity.class), "Seoul in a day");
    }
}
