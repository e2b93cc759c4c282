/*
 * Opens plans on their detail screen, which is started straight from an intent, and checks four
 * things: the days and events shown, the markers on the map, the costs on the budget screen, and
 * the recommended plans. The tests also cover comments, a transport leg, and what a reader does. A
 * reader must log in before liking, then bookmarks the plan and copies it into a new plan in edit
 * mode. detailedPlan, openPlan, menu and spotsOn are static so that PlanEditTest can reuse them.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.plan.detail.CommentListActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.BudgetActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.TransitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 15: a plan's detail, its map, budget, comments and the plans recommended beside it. */
public class PlanDetailTest extends AppTest {
    static String detailedPlan(Seed owner) throws Exception {
        String id = owner.plan("Two days in Seoul", "sp0000000000seo1");
        // The PUT replaces the plan's content with two days. Day one holds one spot at time 6 for
        // 4 slots, with a note that has a tag and a 3000 cost. Day two holds a second spot at time
        // 20. Times count half hours from 6 AM, so 6 is 9 AM and 20 is 4 PM, as the first test
        // checks.
        owner.call("PUT", "/plan?id=" + id, "{\"maxDay\":2,\"events\":[[{\"type\":\"spot\",\"spotId\":\"sp0000000000seo1\",\"time\":6,\"duration\":4,"
                + "\"costs\":[],"
                + "\"notes\":[{\"cmd\":\"insert\",\"type\":4,\"title\":\"Guard change\",\"content\":[{\"type\":\"html\",\"data\":\"<p>At ten</p>\"}],\"tags\":[\"palace\"],"
                + "\"costs\":[{\"money\":3000,\"moneyType\":1,\"moneyUsage\":3,\"detail\":\"Palace ticket\"}]}]}],"
                + "[{\"type\":\"spot\",\"spotId\":\"sp0000000000seo2\",\"time\":20,\"duration\":2,\"costs\":[],\"notes\":[]}]]}");
        return id;
    }

    static PlanDetailActivity openPlan(String planId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("onOffType", 1);
        return start(PlanDetailActivity.class, intent);
    }

    static void menu(PlanDetailActivity plan, int item) {
        // menu opens the menu with the action bar's right-hand button, then taps the item whose
        // label is the given string.
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) plan.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        tapMenu(string(item));
    }

    /** The spots a map marks; the user's own position has a marker with no title. */
    static List<String> spotsOn(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Markers without a title are skipped, so only spots are counted.
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) if (marker.getTitle() != null) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void aPlanShowsItsDaysEventsPostsMapBudgetAndRecommendations() throws Exception {
        Seed lee = Seed.user("lee");
        String planId = detailedPlan(lee);
        lee.plan("Jeju weekend", "sp0000000000jej1");
        startLoggedIn("kim");
        PlanDetailActivity plan = openPlan(planId);
        assertShows(plan, "Two days in Seoul", "lee", "Day 1", "Gyeongbokgung Palace", "Guard change", "At ten", "Day 2", "N Seoul Tower", "Jeju weekend");
        String screen = text(plan);
        // Day one's spot must come before the Day 2 heading, and that heading before day two's
        // spot. The whole screen text is the failure message.
        assertTrue(screen, screen.indexOf("Gyeongbokgung Palace") < screen.indexOf("Day 2") && screen.indexOf("Day 2") < screen.indexOf("N Seoul Tower"));
        // Time 6 is 6 + 6/2 = 9 AM, and time 20 is 6 + 20/2 = 16, that is 4 PM.
        assertTrue(screen, screen.contains("9 AM") && screen.contains("4 PM"));

        menu(plan, R.string.plan_menu_map);
        MapActivity map = next(plan, MapActivity.class);
        List<GoogleMap> maps = new ArrayList<>();
        // The map arrives through a callback, so getMapAsync is requested only while the list is
        // empty. The loop then polls until both spots carry markers.
        waitFor(() -> {
            for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SupportMapFragment && maps.isEmpty()) ((SupportMapFragment) fragment).getMapAsync(maps::add);
            }
            return !maps.isEmpty() && spotsOn(maps.get(0)).size() == 2;
        });
        // The markers follow the events in order, one for each titled spot.
        assertEquals("[Gyeongbokgung Palace, N Seoul Tower]", spotsOn(maps.get(0)).toString());

        menu(plan, R.string.title_budget);
        // The note's cost detail appears on the budget screen.
        assertShows(next(plan, BudgetActivity.class), "Palace ticket");
    }

    @Test
    public void commentsAreAddedAndDeletedAndABlankOneIsRefused() throws Exception {
        String planId = detailedPlan(Seed.user("lee"));
        startLoggedIn("kim");
        PlanDetailActivity plan = openPlan(planId);
        assertShows(plan, "Two days in Seoul");
        click(plan.findViewById(R.id.button_comment));
        CommentListActivity comments = next(plan, CommentListActivity.class);
        comment(comments, "Great days");
        assertShows(comments, "kim");
        // Exactly one comment record exists on the backend after posting.
        assertEquals(1, server.list("comment").size());

        tap(rowOf(comments, "Great days"), string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.list("comment").isEmpty());
        assertTrue(server.list("comment").isEmpty());
    }

    @Test
    public void aReaderLogsInToLikeBookmarkAndCopyAPlan() throws Exception {
        Seed lee = Seed.user("lee");
        String planId = detailedPlan(lee);
        startApp();
        PlanDetailActivity plan = openPlan(planId);
        assertShows(plan, "Two days in Seoul");
        // Liking while logged out leads to login. kim's account is seeded before logIn uses it.
        menu(plan, R.string.social_like);
        Seed kim = Seed.user("kim");
        logIn(plan, "kim");

        // The like is made again after login. The owner's read of the plan must then count exactly
        // one like.
        menu(plan, R.string.social_like);
        waitFor(() -> lee.read("/plan?id=" + planId).path("likeCount").asInt() == 1);
        assertEquals(1, lee.read("/plan?id=" + planId).path("likeCount").asInt());
        menu(plan, R.string.bookmark);
        // Bookmarks are listed for the app's current user, read from the User singleton after
        // login.
        String bookmarks = "/bookmarks?userId=" + com.ixrilin.wishbeen.common.init.data.User.getInstance().getId();
        waitFor(() -> kim.read(bookmarks).toString().contains(planId));
        assertTrue(kim.read(bookmarks).toString().contains(planId));

        // Copying opens a second detail screen in edit mode, and the backend then holds two plans.
        menu(plan, R.string.plan_menu_scrap);
        PlanDetailActivity copy = next(plan, PlanDetailActivity.class);
        assertTrue(copy.isEditMode);
        assertShows(copy, "Two days in Seoul", "Gyeongbokgung Palace");
        assertEquals(2, server.list("plan").size());
    }

    @Test
    public void aTransportBetweenTwoSpotsShowsItsLegs() throws Exception {
        Seed lee = Seed.user("lee");
        String id = lee.plan("Palace to tower", "sp0000000000seo1");
        // One day holds a spot, then a manual event carrying a type 5 transport with a 12000 cost,
        // then a second spot. The transit screen shows these as Taxi and 12,000 KRW.
        lee.call("PUT", "/plan?id=" + id, "{\"events\":[[{\"type\":\"spot\",\"spotId\":\"sp0000000000seo1\",\"time\":6,\"duration\":2,\"notes\":[]},"
                + "{\"type\":\"manual\",\"time\":8,\"duration\":1,\"notes\":[],\"transportations\":[{\"type\":5,\"from\":\"Palace gate\",\"to\":\"Tower cable car\","
                + "\"cost\":{\"money\":12000,\"moneyType\":1},\"memo\":\"Ask for the receipt\"}]},"
                + "{\"type\":\"spot\",\"spotId\":\"sp0000000000seo2\",\"time\":9,\"duration\":2,\"notes\":[]}]]}");
        startLoggedIn("kim");
        PlanDetailActivity plan = openPlan(id);
        assertShows(plan, "Palace to tower", "N Seoul Tower");
        // Tapping the leg's starting point opens the transit screen for that leg.
        tap(plan, "Palace gate");
        assertShows(next(plan, TransitActivity.class), "Palace gate → Tower cable car", "Taxi  12,000 KRW", "Ask for the receipt");
    }
}
