/*
 * Exercises the spot screens. These are a city's category lists opened from the header of its page
 * on home, the spot map, and spot details with wishes, beens, photos and hotel prices. They also
 * include edits and reports of a spot, and the registration of new spots. Tests seed users, plans
 * and posts with Seed, start the app, follow each launched activity with next, and pass results
 * back with AppHost.returnResult, innermost screen first. Checks read both screen text and the
 * documents the server keeps, polling with waitFor where the app answers later. When a test needs
 * a host position, it is set through Robolectric's location shadow before the app starts.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityHeaderView;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.spot.detail.InputImageSourceActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotImageViewerActivity;
import com.ixrilin.wishbeen.common.spot.modification.SpotModActivity;
import com.ixrilin.wishbeen.common.spot.registration.SelectCategory1Activity;
import com.ixrilin.wishbeen.common.spot.registration.SelectCategory2Activity;
import com.ixrilin.wishbeen.common.spot.registration.SpotRegActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.BackendServer;

/** Jobs 19 to 25: the lists, maps and details of spots, the user's marks, photos, edits and new spots. */
public class SpotTest extends AppTest {
    /** The button of the header of a city's page on home. */
    static void cityButton(MainActivity main, String city, int button) {
        // Tapping the city name brings its page up; its header is then searched for by polling,
        // since it may not exist yet.
        tap(main, city);
        // A one-slot array, so the polling lambda can store the header it finds.
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            // Every CityHeaderView in the window is checked; if several show the same city name,
            // the last one found wins.
            for (android.view.View header : findAll(main.getWindow().getDecorView(), CityHeaderView.class)) {
                if (((android.widget.TextView) header.findViewById(R.id.tv_city_name)).getText().toString().equals(city)) found[0] = header;
            }
            return found[0] != null;
        });
        // button is a view id inside that header, such as R.id.btn_food, btn_sleep or
        // btn_attraction.
        click(found[0].findViewById(button));
    }

    @Test
    public void aCitysFoodPagesToItsEndAndItsTabsNarrowIt() throws Exception {
        Seed lee = Seed.user("lee");
        // 22 seeded spots step east by 0.001 degrees, from 126.971 to 126.992, all at latitude
        // 37.56. With the two food spots the map test finds in Seoul, the list totals 24.
        for (int i = 1; i <= 22; i++) lee.spot("Noodle bar " + i, 1, "12", 126.97 + i * 0.001, 37.56);
        MainActivity main = startApp();
        cityButton(main, "Seoul", R.id.btn_food);
        SpotListActivity list = next(main, SpotListActivity.class);
        assertShows(list, "Seoul Food", "All", "Markets", "Restaurants", "Gwangjang Market");
        // The RecyclerView of the page the pager shows, the All tab at this point.
        RecyclerView spots = (RecyclerView) findAll(shownPage(list), RecyclerView.class).get(0);
        waitFor(() -> {
            // Scrolling far down on each poll lets the list load further rows until all 24 are in
            // the adapter.
            spots.scrollBy(0, 10000);
            return spots.getAdapter().getItemCount() == 24;
        });
        assertEquals(24, spots.getAdapter().getItemCount());

        // Markets is the second tab, so the pager's current item becomes 1.
        tap(findAll(list.getWindow().getDecorView(), com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout.class).get(0), "Markets");
        androidx.viewpager.widget.ViewPager pager = list.findViewById(R.id.view_pager);
        waitFor(() -> pager.getCurrentItem() == 1);
        RecyclerView markets = (RecyclerView) findAll(shownPage(list), RecyclerView.class).get(0);
        // The page's list is looked up again after the switch; the Markets tab holds Gwangjang
        // Market alone, with none of the seeded noodle bars.
        waitFor(() -> markets.getAdapter().getItemCount() == 1 && text(markets).contains("Gwangjang Market"));
        assertEquals(1, markets.getAdapter().getItemCount());
        assertTrue(!text(shownPage(list)).contains("Noodle bar"));
    }

    @Test
    public void aStayShowsThePlansItIsInAndOpensThem() throws Exception {
        Seed lee = Seed.user("lee");
        // Both plans include the same stay, and the second also has another spot.
        lee.plan("Sleep in Seoul", "sp0000000000seo5");
        lee.plan("Seoul by night", "sp0000000000seo2", "sp0000000000seo5");
        MainActivity main = startApp();
        cityButton(main, "Seoul", R.id.btn_sleep);
        SpotListActivity list = next(main, SpotListActivity.class);
        // The row text is best_plans_included formatted with 2, the number of plans that include
        // the stay.
        tap(list, string(R.string.best_plans_included, 2));
        assertShows(next(list, PlanListActivity.class), string(R.string.spot_extra_plans), "Sleep in Seoul", "Seoul by night");
    }

    /** The host's position, which the app may read. */
    static void hereIn(double latitude, double longitude) {
        // Both location permissions are granted first, so the app may read the position.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(here);
    }

    @Test
    public void theMapMarksTheSpotsOfItsCategoryAndAroundItsCentreAndOpensTheirCards() throws Exception {
        // The host is placed far from Seoul; the map's my-position step below moves the camera
        // there.
        hereIn(35.68, 139.77);
        startApp();
        // The region list is opened through a link the app handles, not from home.
        SpotListActivity2 list = next(PushAndLinkTest.link("ixrilin://localhost/spots?searchByRegion=Seoul", true), SpotListActivity2.class);
        click(list.getTopActionBar().findViewById(R.id.img_actionBar_right));
        SpotMapActivity map = next(list, SpotMapActivity.class);
        SpotMapActivity.SpotMapView view = (SpotMapActivity.SpotMapView) findAll(map.getWindow().getDecorView(), SpotMapActivity.SpotMapView.class).get(0);
        // The map and its five Seoul markers both appear later, so mMap is checked for null before
        // its markers are counted.
        waitFor(() -> view.mMap != null && PlanDetailTest.spotsOn(view.mMap).size() == 5);
        // sorted makes the comparison independent of marker order.
        assertEquals("[Gwangjang Market, Gyeongbokgung Palace, Hotel Seoul Central, Myeongdong Kalguksu, N Seoul Tower]", sorted(PlanDetailTest.spotsOn(view.mMap)));

        click(map.findViewById(R.id.btn_activated));
        // With the category buttons opened, choosing food narrows the markers to the two food
        // spots.
        tap(map.findViewById(R.id.layout_btn_categories), string(R.string.map_category_food));
        waitFor(() -> PlanDetailTest.spotsOn(view.mMap).size() == 2);
        assertEquals("[Gwangjang Market, Myeongdong Kalguksu]", sorted(PlanDetailTest.spotsOn(view.mMap)));
        // Clicking the marker shows its card, and clicking the card opens the spot's detail.
        for (Marker marker : view.mMap.getMarkers()) if ("Gwangjang Market".equals(marker.getTitle())) view.mMap.clickMarker(marker);
        click(PlanEditTest.rowOrCard(map.getWindow().getDecorView(), "Gwangjang Market"));
        assertShows(next(map, SpotDetailActivity.class), "Gwangjang Market", "A market known for its street food.");

        click(map.findViewById(R.id.btn_my_position));
        // Being within 0.01 degrees of the host's latitude shows the camera has moved to the host.
        waitFor(() -> Math.abs(view.mMap.getCameraPosition().target.latitude - 35.68) < 0.01);
        // Refresh searches around the new centre, so the Seoul markers give way to the one spot
        // near the host.
        click(map.findViewById(R.id.btn_refresh));
        waitFor(() -> PlanDetailTest.spotsOn(view.mMap).contains("Tsukiji Outer Market"));
        assertEquals("[Tsukiji Outer Market]", sorted(PlanDetailTest.spotsOn(view.mMap)));
    }

    /**
     * Sorts the given list in place and returns List.toString, so names B and A give [A, B].
     */
    static String sorted(java.util.List<String> names) {
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Test
    public void aStayShowsItsPostsAndPlansAndPricesForTheDatesAndRoomsPicked() throws Exception {
        Seed lee = Seed.user("lee");
        lee.plan("Sleep in Seoul", "sp0000000000seo5");
        lee.post(1, "Quiet rooms", "Ask for the top floor", "sp0000000000seo5");
        MainActivity main = startApp();
        cityButton(main, "Seoul", R.id.btn_sleep);
        SpotListActivity list = next(main, SpotListActivity.class);
        tap(list, "Hotel Seoul Central");
        SpotDetailActivity spot = next(list, SpotDetailActivity.class);
        // Before any dates are picked the stay shows two prices, $120 and $112.
        assertShows(spot, "Hotel Seoul Central", "A hotel by City Hall.", "Quiet rooms", "$120", "$112");
        // The description row's parent is the detail's list; scrolling it down brings up the lower
        // rows with the plans.
        RecyclerView info = (RecyclerView) rowOf(spot, "A hotel by City Hall.").getParent();
        waitFor(() -> {
            info.scrollBy(0, 10000);
            return text(spot).contains("Sleep in Seoul");
        });
        assertShows(spot, "Sleep in Seoul", "Gyeongbokgung Palace");
        assertTrue(!text(spot).contains("Louvre Museum"));
        info.scrollToPosition(0);

        // Check-in is set ten days from today; with no check-out yet, the price stays $120.
        java.util.Calendar in = java.util.Calendar.getInstance();
        in.add(java.util.Calendar.DATE, 10);
        PlanEditTest.pickDate(spot.findViewById(R.id.check_in), in);
        assertShows(spot, "$120");
        java.util.Calendar out = (java.util.Calendar) in.clone();
        out.add(java.util.Calendar.DATE, 3);
        // Check-out three days after check-in makes three nights: 3 × $120 = $360 and 3 × $112 =
        // $336.
        PlanEditTest.pickDate(spot.findViewById(R.id.check_out), out);
        assertShows(spot, "$360", "$336");
        // HotelTools keeps the check-in in the %tF form, yyyy-MM-dd.
        assertEquals(String.format("%tF", in), com.ixrilin.wishbeen.common.hotel.HotelTools.getCheckIn());

        // Check-out moved five days back falls at day 8, two days before the day-10 check-in. The
        // check-in is reset to the day before it, day 7, leaving one night at $120 and $112.
        out.add(java.util.Calendar.DATE, -5);
        PlanEditTest.pickDate(spot.findViewById(R.id.check_out), out);
        java.util.Calendar dayBefore = (java.util.Calendar) out.clone();
        dayBefore.add(java.util.Calendar.DATE, -1);
        assertEquals(String.format("%tF", dayBefore), com.ixrilin.wishbeen.common.hotel.HotelTools.getCheckIn());
        assertShows(spot, "$120", "$112");

        click(spot.findViewById(R.id.room_info));
        com.ixrilin.wishbeen.common.hotel.RoomInfoActivity rooms = next(spot, com.ixrilin.wishbeen.common.hotel.RoomInfoActivity.class);
        // Adding a second room doubles the one-night prices: 2 × $120 = $240 and 2 × $112 = $224.
        tap(rooms, "+ " + string(R.string.rooms));
        AppHost.back(rooms);
        assertShows(spot, "$240", "$224");
    }

    @Test
    public void aSpotIsWishedFromItsDetailAndBeenToFromItsCardAfterALogIn() throws Exception {
        Seed kim = Seed.user("kim");
        MainActivity main = startApp();
        cityButton(main, "Seoul", R.id.btn_attraction);
        SpotListActivity list = next(main, SpotListActivity.class);
        tap(list, "N Seoul Tower");
        SpotDetailActivity spot = next(list, SpotDetailActivity.class);
        assertShows(spot, "N Seoul Tower", "Wish 0");
        // Wishing while logged out leads to the login, which logIn completes as the seeded user.
        tap(spot, string(R.string.spot_action_wish));
        logIn(spot, "kim");
        // The logged-in id is needed to query that user's boards on the server.
        String kimId = com.ixrilin.wishbeen.common.init.data.User.getInstance().getId();

        // After logging in the wish is tapped again, and the count goes from 0 to 1.
        tap(spot, string(R.string.spot_action_wish));
        assertShows(spot, "Wish 1");
        // The user's wish board on the server must list the spot, and the favorspots summary then
        // counts one spot.
        waitFor(() -> kim.read("/spots?scrapBoard=%7B%22userId%22:%22" + kimId + "%22,%22type%22:%22wish%22%7D").toString().contains("N Seoul Tower"));
        assertTrue(kim.read("/favorspots?userId=" + kimId).toString().contains("\"spotCount\":1"));
        AppHost.back(spot);

        // Back on the list, the been button on another spot's card works without opening its
        // detail, and the card's count shows 1 at once.
        android.view.View card = rowOf(list, "Gyeongbokgung Palace");
        click(card.findViewById(R.id.layout_been));
        assertEquals("1", ((android.widget.TextView) card.findViewById(R.id.txt_been_count)).getText().toString());
        waitFor(() -> kim.read("/spots?scrapBoard=%7B%22userId%22:%22" + kimId + "%22,%22type%22:%22been%22%7D").toString().contains("Gyeongbokgung Palace"));
        assertTrue(kim.read("/spots?scrapBoard=%7B%22userId%22:%22" + kimId + "%22,%22type%22:%22been%22%7D").toString().contains("Gyeongbokgung Palace"));
    }

    /** A spot of Seoul's sights opened from its card. */
    static SpotDetailActivity openSight(MainActivity main, String name) {
        cityButton(main, "Seoul", R.id.btn_attraction);
        SpotListActivity list = next(main, SpotListActivity.class);
        tap(list, name);
        SpotDetailActivity spot = next(list, SpotDetailActivity.class);
        assertShows(spot, name);
        return spot;
    }

    @Test
    public void myPhotoOfASpotIsUploadedGivenASourceAndDeleted() throws Exception {
        // Storage permissions and two pictures in the host's media store let the photo picker
        // offer images.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HostMediaStore.withPictures(RuntimeEnvironment.getApplication(), 2);
        SpotDetailActivity spot = openSight(startLoggedIn("kim"), "N Seoul Tower");
        tap(spot, string(R.string.spot_add_photo));
        // A message_061 dialog comes before the picker, and confirming it goes on to pick and
        // upload.
        assertTrue(dialogText().contains(string(R.string.message_061)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        ImageTest.pickAndUpload(spot, 1);
        // The spot had one image and now has two: the new one at index 1, owned by the user, and
        // the older one without an owner.
        waitFor(() -> server.get("spot", "sp0000000000seo2").path("spotImages").size() == 2);
        assertEquals("kim", server.get("spot", "sp0000000000seo2").path("spotImages").path(1).path("owner").path("nickname").asText());
        assertTrue(server.get("spot", "sp0000000000seo2").path("spotImages").path(0).path("owner").isMissingNode());

        assertShows(spot, "1/2");
        androidx.viewpager.widget.ViewPager images = spot.findViewById(R.id.pager_spot_detail_img);
        // Pages are switched without animation, and idle lets the pager lay out before its
        // children are searched.
        images.setCurrentItem(1, false);
        idle(300);
        // The page is found by its Integer tag 1, not by child index.
        for (int i = 0; i < images.getChildCount(); i++) if (Integer.valueOf(1).equals(images.getChildAt(i).getTag())) click(images.getChildAt(i));
        SpotImageViewerActivity viewer = next(spot, SpotImageViewerActivity.class);
        assertShows(viewer, "2/2", string(R.string.uploaded_by) + "kim");
        // The register link opens the form for the image's source.
        click(viewer.findViewById(R.id.txt_register));
        InputImageSourceActivity source = next(viewer, InputImageSourceActivity.class);
        // Saving with an empty source name gives message_060; after a name is typed, saving asks
        // message_059 and sends it.
        click(source.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_060)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        type((android.widget.EditText) source.findViewById(R.id.edit_source_name), "Kim's camera");
        click(source.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_059)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Kim's camera".equals(server.get("spot", "sp0000000000seo2").path("spotImages").path(1).path("sourceName").asText()));
        // After saving, the viewer is back on the first image, so the pager is moved to the second
        // again before the source is checked.
        assertShows(viewer, "1/2");
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.pager_spot_detail_img)).setCurrentItem(1, false);
        assertShows(viewer, "2/2", "Kim's camera");

        // a delete the server doesn't take leaves the viewer's images as they were
        server.stop();
        // With the server stopped, the confirmed delete fails, shown by a dialog mentioning
        // refused.
        click(viewer.findViewById(R.id.txt_delete));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("refused"));
        // The server is restarted on its default port before the error dialog is dismissed, so the
        // next delete can reach it.
        server.start(BackendServer.DEFAULT_PORT);
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.pager_spot_detail_img)).setCurrentItem(0, false);
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.pager_spot_detail_img)).setCurrentItem(1, false);
        // Flipping to the first page and back shows the second image still there with its source.
        assertShows(viewer, "2/2", "Kim's camera");
        click(viewer.findViewById(R.id.txt_delete));
        assertTrue(dialogText().contains(string(R.string.message_055)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // The confirmed delete leaves the spot with only its original image.
        waitFor(() -> server.get("spot", "sp0000000000seo2").path("spotImages").size() == 1);
        assertEquals(1, server.get("spot", "sp0000000000seo2").path("spotImages").size());
    }

    @Test
    public void anotherUserFillsASpotsEmptyFieldsThenFindsNothingLeftToEditAndReportsIt() throws Exception {
        SpotDetailActivity spot = openSight(startLoggedIn("kim"), "N Seoul Tower");
        // The report button opens the edit form for the spot's fields.
        click(spot.findViewById(R.id.btn_report));
        SpotModActivity mod = next(spot, SpotModActivity.class);
        waitFor(() -> mod.findViewById(R.id.layout_input).getVisibility() == android.view.View.VISIBLE);
        // Only fields the spot lacks are open for input: the opening hours are already set and
        // disabled, while cost is empty and enabled.
        assertFalse(field(mod, R.string.spot_info_open).isEnabled());
        assertTrue(field(mod, R.string.spot_info_cost).isEnabled());
        type(field(mod, R.string.spot_info_cost), "Free");
        type(field(mod, R.string.spot_info_way), "Cable car");
        type(field(mod, R.string.spot_info_phone), "02-000-0000");
        type(field(mod, R.string.spot_info_link), "tower.example");
        click(mod.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_059)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Cable car".equals(server.get("spot", "sp0000000000seo2").path("way").asText()));
        assertEquals("Free", server.get("spot", "sp0000000000seo2").path("cost").asText());
        // The filled fields are stored, and the existing opening hours keep their 09:00.
        assertEquals("09:00", server.get("spot", "sp0000000000seo2").path("open").asText());

        click(spot.findViewById(R.id.btn_report));
        SpotModActivity again = next(spot, SpotModActivity.class);
        waitFor(() -> again.findViewById(R.id.layout_input).getVisibility() == android.view.View.VISIBLE);
        // With every field now filled, saving has nothing to send, and message_108 says so.
        click(again.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_108)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // The report row opens ReportActivity; the second spot cause is sent, and the server's
        // first report names this spot.
        click(again.findViewById(R.id.layout_report));
        com.ixrilin.wishbeen.common.setting.ReportActivity report = next(again, com.ixrilin.wishbeen.common.setting.ReportActivity.class);
        find(report.getWindow().getDecorView(), string(R.string.report_cause_spot_2)).performClick();
        click(report.getTopActionBar().findViewById(R.id.img_actionBar_right));
        waitFor(() -> dialogText().contains(string(R.string.report_send_success)));
        assertEquals("sp0000000000seo2", server.getReports().get(0).path("spotId").asText());
    }

    @Test
    public void aNewSpotWantsANameAndACategoryAndIsRegisteredAtTheAddressOfMyPosition() throws Exception {
        SpotRegActivity reg = newSpotAt(37.5512, 126.9882, "Namsan Library");
        // The address is looked up from the host position and arrives later, beginning with Seoul.
        waitFor(() -> text(reg.findViewById(R.id.txt_address)).startsWith("Seoul"));
        // Saving before a category is chosen is stopped with message_056.
        click(reg.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_056)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        chooseCategory(reg, "Sights", "Landmarks");
        type(field(reg, R.string.spot_info_cost), "Free");
        idle(600);
        click(reg.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_059)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // A successful registration opens the new spot's detail.
        SpotDetailActivity spot = next(reg, SpotDetailActivity.class);
        assertShows(spot, "Namsan Library");
        // The estimated time shows 1 followed by the hours string.
        assertEquals("1" + string(R.string.hours), ((android.widget.TextView) spot.findViewById(R.id.txt_est_time)).getText().toString());
        com.fasterxml.jackson.databind.JsonNode added = registered("Namsan Library");
        // Joining the stored fields checks city, second category, cost and country code in one
        // assertion.
        assertEquals("Seoul|01|Free|KR", added.path("city").asText() + "|" + added.path("cat2").asText() + "|" + added.path("cost").asText() + "|" + added.path("location").path("cc").asText());
    }

    /** The registration of a spot, opened with its name by a logged-in user at a position of the host. */
    private SpotRegActivity newSpotAt(double latitude, double longitude, String name) throws Exception {
        // The position is set before the app starts and before the registration screen opens.
        hereIn(latitude, longitude);
        MainActivity main = startLoggedIn("kim");
        // The name reaches the registration screen as the spotName extra.
        main.startActivity(new android.content.Intent(main, SpotRegActivity.class).putExtra("spotName", name));
        return next(main, SpotRegActivity.class);
    }

    /** The spot the backend replacement keeps under a name. */
    private com.fasterxml.jackson.databind.JsonNode registered(String name) {
        // Returns the first stored spot with the name; if none matches, the test fails with an
        // AssertionError naming it.
        for (com.fasterxml.jackson.databind.JsonNode spot : server.list("spot")) if (spot.path("name").asText().equals(name)) return spot;
        throw new AssertionError(name + " was not registered");
    }

    /** A category picked for a new spot through its two lists. */
    static void chooseCategory(SpotRegActivity reg, String category1, String category2) {
        click(reg.findViewById(R.id.layout_category));
        SelectCategory1Activity first = next(reg, SelectCategory1Activity.class);
        tap(first, category1);
        SelectCategory2Activity second = next(first, SelectCategory2Activity.class);
        tap(second, category2);
        // Results go back inner first: the second list's to the first, then the first's to the
        // registration.
        AppHost.returnResult(first, second);
        AppHost.returnResult(reg, first);
        // The chosen pair shows as category1 > category2.
        assertShows(reg, category1 + " > " + category2);
    }

    @Test
    public void aNewSpotWhoseAddressIsNotFoundTakesOneTypedIn() throws Exception {
        // At this position no address is found, which message_054 shows.
        SpotRegActivity reg = newSpotAt(10.0, -140.0, "Lone Reef");
        assertShows(reg, string(R.string.message_054));
        chooseCategory(reg, "Sights", "Museums and views");
        // Saving without an address opens the manual address form instead of registering.
        click(reg.getTopActionBar().findViewById(R.id.img_actionBar_right));
        com.ixrilin.wishbeen.common.spot.registration.InputManualAddressActivity address = next(reg, com.ixrilin.wishbeen.common.spot.registration.InputManualAddressActivity.class);
        // Saving that form empty gives message_056.
        click(address.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_056)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        android.widget.Spinner countries = address.findViewById(R.id.spinner_country);
        // Every spinner item is compared, and the one equal to JP is selected.
        for (int i = 0; i < countries.getCount(); i++) if ("JP".equals(countries.getItemAtPosition(i))) countries.setSelection(i);
        type((android.widget.EditText) address.findViewById(R.id.edit_city), "Ogasawara");
        type((android.widget.EditText) address.findViewById(R.id.edit_address), "Reef road 1");
        idle(600);
        click(address.getTopActionBar().findViewById(R.id.img_actionBar_right));
        // The form's result returns to the registration, which then asks message_059 and registers
        // the spot.
        AppHost.returnResult(reg, address);
        assertTrue(dialogText().contains(string(R.string.message_059)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        assertShows(next(reg, SpotDetailActivity.class), "Lone Reef");
        com.fasterxml.jackson.databind.JsonNode added = registered("Lone Reef");
        // Country code, city and address are the ones typed into the form.
        assertEquals("JP|Ogasawara|Reef road 1", added.path("location").path("cc").asText() + "|" + added.path("city").asText() + "|" + added.path("location").path("address").asText());
    }
}
