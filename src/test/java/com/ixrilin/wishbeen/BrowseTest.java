/*
 * Exercises browsing on top of AppTest: spots near a simulated position and their distance sort,
 * the region's spots when location is refused, a city's recommended content, and a city's
 * community posts with paging and search. Each test starts the app against a fresh backend, seeds
 * content through Seed where it needs its own, and checks the text of the screens it reaches. The
 * two search tests share searchWhileTheServerIsDown, which stops the server, searches, and starts
 * the server again before the error dialog is dismissed, so the caller's next search reaches it.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityHeaderView;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import server.BackendServer;

/** Jobs 5 to 7: spots near the user, recommended content, and a region's community posts. */
public class BrowseTest extends AppTest {
    @Test
    public void nearbySightsAreSortedByDistanceFromTheHostsPositionOnceAsked() {
        // Both location permissions are granted before the app starts, so the nearby row can read
        // the simulated fix; the next test leaves them out to reach the permission request
        // instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.554);
        here.setLongitude(126.986);
        here.setTime(System.currentTimeMillis());
        // The shadowed manager takes this fix as the GPS provider's position.
        Shadows.shadowOf(manager).simulateLocation(here);

        MainActivity main = startApp();
        tap(main, string(R.string.near_by) + " Sights");
        SpotListActivity list = next(main, SpotListActivity.class);
        // the more popular spot first, then the nearer one first once the distance sort is chosen
        assertShows(list, "Gyeongbokgung Palace", "N Seoul Tower", "367m");
        // text() gathers views depth-first, so comparing indexOf positions compares the order in
        // which the rows appear on the page.
        assertTrue(text(shownPage(list)).indexOf("Gyeongbokgung Palace") < text(shownPage(list)).indexOf("N Seoul Tower"));
        tap(shownPage(list), string(R.string.sort_by_distance_near));
        // Re-sorting may finish after the tap, so the test waits for the order to flip; the
        // assertion that follows carries the page text as its failure message.
        waitFor(() -> text(shownPage(list)).indexOf("N Seoul Tower") < text(shownPage(list)).indexOf("Gyeongbokgung Palace"));
        String screen = text(shownPage(list));
        assertTrue(screen, screen.indexOf("N Seoul Tower") < screen.indexOf("Gyeongbokgung Palace"));
        // Senso-ji is listed when the region's spots open without a position, so its absence here
        // shows the nearby list leaves out spots far from the fix.
        assertTrue(screen, !screen.contains("Senso-ji"));
    }

    @Test
    public void withoutThePermissionTheSightsOfTheRegionOpen() {
        MainActivity main = startApp();
        tap(main, string(R.string.near_by) + " Sights");
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        // Robolectric records the request without answering it; the test answers as the user
        // would, with one DENIED for each of the two permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Confirming the refusal dialog still opens the spot list, this time with spots of other
        // cities in it.
        assertTrue(dialogText().contains(string(R.string.message_072)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        SpotListActivity list = next(main, SpotListActivity.class);
        assertShows(list, "Gyeongbokgung Palace", "Senso-ji", "Louvre Museum");
    }

    /** The header of the city's page on home. */
    private static android.view.View cityHeader(MainActivity main, String city) {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final; if several headers match, the last one wins.
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            for (android.view.View header : findAll(main.getWindow().getDecorView(), CityHeaderView.class)) {
                if (((android.widget.TextView) header.findViewById(R.id.tv_city_name)).getText().toString().equals(city)) found[0] = header;
            }
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("no page of " + city + ":\n" + text(main));
        return found[0];
    }

    /** A search that can't be had shows its error and hides its loading view; then the server is back for the next one. */
    private void searchWhileTheServerIsDown(android.view.View page, String text) throws Exception {
        // With the server stopped, the search request fails with a refused connection; waiting for
        // AppHost.quiet lets that failure settle before the dialog is read.
        server.stop();
        type((android.widget.EditText) page.findViewById(R.id.edt_search_keyword), text);
        enter((android.widget.EditText) page.findViewById(R.id.edt_search_keyword));
        AppHost.waitFor(AppHost::quiet, 10000);
        assertTrue(dialogText().contains("refused"));
        // The server is back before OK is pressed, so whatever the app does after the dialog and
        // the caller's next search reach it.
        server.start(BackendServer.DEFAULT_PORT);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // After the failure, no loading view of the page may stay shown.
        for (android.view.View loading : findAll(page, com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView.class)) assertTrue(!loading.isShown());
    }

    @Test
    public void recommendedTipsOfACityOpenWhatTheyLinkTo() throws Exception {
        MainActivity main = startApp();
        tap(main, "Seoul");
        click(cityHeader(main, "Seoul").findViewById(R.id.btn_curation));
        RecommendActivity recommend = next(main, RecommendActivity.class);
        assertShows(recommend, "Food tips", "Walks", "Where to eat in Gwangjang Market");
        android.view.View tips = shownPage(recommend);
        searchWhileTheServerIsDown(tips, "Market");
        // Enter again repeats the same keyword, now against the running server.
        enter((android.widget.EditText) tips.findViewById(R.id.edt_search_keyword));
        tap(recommend, "Where to eat in Gwangjang Market");
        assertShows(next(recommend, SpotDetailActivity.class), "Gwangjang Market");
    }

    @Test
    public void aCitysCommunityListsItsPostsPagesAndSearches() throws Exception {
        Seed lee = Seed.user("lee");
        // Twenty-five Seoul posts: 5, 10, 15, 20 and 25 are seeded with 5, the rest with 1. A Jeju
        // post is added under another spot to check the city filter.
        for (int i = 1; i <= 25; i++) lee.post(i % 5 == 0 ? 5 : 1, "Seoul note " + i, "Note number " + i, "sp0000000000seo1");
        lee.post(5, "Jeju question", "Where to stay?", "sp0000000000jej1");
        MainActivity main = startApp();
        tap(main, "Seoul");
        click(cityHeader(main, "Seoul").findViewById(R.id.btn_community));
        PostListActivity posts = next(main, PostListActivity.class);
        assertShows(posts, "All", "Questions", "Seoul note 25");
        assertTrue(!text(posts).contains("Jeju question"));

        android.view.View page = shownPage(posts);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) findAll(page, com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView.class).get(0);
        // Each try scrolls far down so that the list loads its next page, until the oldest post
        // appears; the trailing newline that text() adds after each text view keeps "Seoul note 1"
        // from matching "Seoul note 10".
        waitFor(() -> {
            list.scrollBy(0, 10000);
            return text(posts).contains("Seoul note 1\n");
        });
        assertShows(posts, "Seoul note 1\n");

        // "note 2" matches notes 2 and 20 to 25, so 21 shows while 13, which lacks the keyword,
        // drops out.
        searchWhileTheServerIsDown(page, "note 2");
        enter((android.widget.EditText) page.findViewById(R.id.edt_search_keyword));
        waitFor(() -> text(page).contains("Seoul note 21") && !text(page).contains("Seoul note 13"));
        assertTrue(text(page), text(page).contains("Seoul note 21") && !text(page).contains("Seoul note 13"));

        tap(posts, "Seoul note 21");
        assertShows(next(posts, PostDetailActivity.class), "Note number 21");
    }
}
