/*
 * Drives the region plan list against the test server. It seeds plans for two regions, opens the
 * Seoul list from the home screen's city header, and checks paging, the step filter, its Refresh
 * button, keyword search and the detail screen. A filter choice reaches the list only through
 * AppHost.returnResult. Each round trip therefore opens the filter screen from the action bar,
 * taps its buttons and hands the result back before the list is read.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityHeaderView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanFilterActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;

import org.junit.Test;

/** Job 14: a region's plans, paged, searched and filtered. */
public class PlanListTest extends AppTest {
    @Test
    public void aRegionsPlansPageSearchAndFilter() throws Exception {
        // Twenty-one numbered Seoul plans plus the one below make 22 for Seoul. The single Tokyo
        // plan must never show in the Seoul list.
        Seed lee = Seed.user("lee");
        for (int i = 1; i <= 21; i++) lee.plan("Seoul plan " + i, "sp0000000000seo1");
        String after = lee.plan("Seoul food after the trip", "sp0000000000seo3");
        // Marks the extra plan as written after the trip. It is the only Seoul plan the after-trip
        // filter and the keyword "food" are expected to keep.
        lee.call("PUT", "/plan?id=" + after, "{\"isTourAfter\":true,\"maxDay\":3,\"tags\":[2]}");
        lee.plan("Tokyo plan", "sp0000000000tok1");

        MainActivity main = startApp();
        tap(main, "Seoul");
        View header = null;
        // Polls up to 100 times, idling between tries, for the header whose city name reads Seoul,
        // since several city headers can be on screen at once.
        for (int tries = 0; header == null && tries < 100; tries++) {
            for (View view : findAll(main.getWindow().getDecorView(), CityHeaderView.class)) {
                if ("Seoul".contentEquals(((android.widget.TextView) view.findViewById(R.id.tv_city_name)).getText())) header = view;
            }
            if (header == null) idle(100);
        }
        click(header.findViewById(R.id.btn_plan));
        PlanListActivity list = next(main, PlanListActivity.class);
        // The trailing newline tells plan 1 apart from plans 10 to 19, whose titles start with the
        // same text.
        assertShows(list, "Seoul plan 1\n");
        androidx.recyclerview.widget.RecyclerView plans = (androidx.recyclerview.widget.RecyclerView) findAll(list.getWindow().getDecorView(), com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView.class).get(0);
        // Each poll scrolls far down so that further plans can load, and stops once the plan
        // seeded last shows up.
        waitFor(() -> {
            plans.scrollBy(0, 10000);
            return text(list).contains("Seoul food after the trip");
        });
        assertShows(list, "Seoul food after the trip");
        assertFalse(text(list).contains("Tokyo plan"));

        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) list.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        PlanFilterActivity filter = next(list, PlanFilterActivity.class);
        click(filter.findViewById(R.id.btn_stepAfter));
        click(filter.findViewById(R.id.btn_done));
        // Delivers the filter screen's result to the list. The wait below then lets the list
        // reload before anything is asserted.
        AppHost.returnResult(list, filter);
        waitFor(() -> !text(list).contains("Seoul plan 1\n"));
        assertShows(list, "Seoul food after the trip");
        assertFalse(text(list).contains("Seoul plan 1\n"));

        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) list.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        filter = next(list, PlanFilterActivity.class);
        // Refresh drops the after-trip choice, so plan 1 is listed again.
        click(filter.findViewById(R.id.btn_refresh));
        click(filter.findViewById(R.id.btn_done));
        AppHost.returnResult(list, filter);
        assertShows(list, "Seoul plan 1\n");

        EditText search = list.findViewById(R.id.edt_search_keyword);
        type(search, "food");
        enter(search);
        waitFor(() -> !text(list).contains("Seoul plan 1\n"));
        assertTrue(text(list).contains("Seoul food after the trip"));
        // Opening the search match leads to its detail screen, which is recognised by a text it
        // shows.
        tap(list, "Seoul food after the trip");
        assertShows(next(list, PlanDetailActivity.class), "Gwangjang Market");

        // A choice made after Refresh leaves the defaults that the next Refresh restores.
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) list.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        filter = next(list, PlanFilterActivity.class);
        click(filter.findViewById(R.id.btn_refresh));
        click(filter.findViewById(R.id.btn_stepAfter));
        click(filter.findViewById(R.id.btn_done));
        AppHost.returnResult(list, filter);
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) list.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        filter = next(list, PlanFilterActivity.class);
        click(filter.findViewById(R.id.btn_refresh));
        // All steps being active again shows that Refresh went back to the defaults and not to the
        // after-trip choice applied just before.
        assertTrue(filter.findViewById(R.id.btn_stepAll).isActivated());
    }
}
