/*
 * Checks the home region feed against content seeded for kim: the plan, spot and post rows each
 * open their detail screen, and a city's "more" opens its plan list. A second test turns Osaka on
 * and off as a home tab from the region selection screen and checks that Tokyo's switch is
 * disabled. Every tap goes through main's own views, since screens opened on top leave main's view
 * tree in place.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityPlanView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;

import org.junit.Test;

/** Job 2: the home region feed and where its rows lead. */
public class HomeFeedTest extends AppTest {
    @Test
    public void homeRowsShowServerContentAndOpenTheirDetails() throws Exception {
        Seed kim = Seed.user("kim");
        kim.plan("Seoul in a day", "sp0000000000seo1", "sp0000000000seo2");
        kim.post(4, "Market lunch", "Mung bean pancakes at the market", "sp0000000000seo3", "food");
        MainActivity main = startApp();
        // Home can show "Weekend trips" before the seeded plan and post arrive, so the test waits
        // for both.
        waitFor(() -> text(main).contains("Seoul in a day") && text(main).contains("Market lunch"));
        String home = text(main);
        assertTrue(home, home.contains("Gyeongbokgung Palace"));

        tap(main, "Seoul in a day");
        PlanDetailActivity plan = next(main, PlanDetailActivity.class);
        assertShows(plan, "Seoul in a day", "N Seoul Tower");

        tap(main, "Gyeongbokgung Palace");
        SpotDetailActivity spot = next(main, SpotDetailActivity.class);
        assertShows(spot, "The main royal palace");

        tap(main, "Market lunch");
        PostDetailActivity post = next(main, PostDetailActivity.class);
        assertShows(post, "Mung bean pancakes");

        // The "more" of the first city plan view, found by type, opens the list of plans.
        tap(findAll(main.getWindow().getDecorView(), CityPlanView.class).get(0), string(R.string.more));
        PlanListActivity plans = next(main, PlanListActivity.class);
        assertShows(plans, "Seoul in a day");
    }

    @Test
    public void aCitySwitchedOnBecomesAHomeTabAndOffLeavesIt() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.btn_add_region));
        SelectRegionActivity regions = next(main, SelectRegionActivity.class);
        tap(regions, "Japan");
        // Both Tokyo's switch image and its layout are disabled, so that row's switch doesn't
        // respond to a tap.
        assertFalse(rowOf(regions, "Tokyo").findViewById(R.id.img_switch).isEnabled());
        assertFalse(rowOf(regions, "Tokyo").findViewById(R.id.layout_switch).isEnabled());

        click(rowOf(regions, "Osaka").findViewById(R.id.layout_switch));
        assertShows(main, "Osaka");
        // The same switch tapped a second time removes Osaka's tab, and the wait lets home drop
        // it.
        click(rowOf(regions, "Osaka").findViewById(R.id.layout_switch));
        waitFor(() -> !text(main).contains("Osaka"));
        assertFalse(text(main).contains("Osaka"));
    }
}
