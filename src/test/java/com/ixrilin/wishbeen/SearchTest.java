/*
 * Walks the home search flow on Robolectric against the backend, with data seeded through Seed. A
 * region is picked by typing a prefix and tapping a suggested city. Each shortcut row for that
 * region then opens its own screen, and the last list opened has its region switched to Seoul
 * through a second, region-only search. A keyword search follows. A second test starts the search
 * screen directly in region-only mode, then searches a name that matches no city.
 */
package com.ixrilin.wishbeen;

import android.content.Intent;
import android.widget.EditText;

import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchResultActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;

import org.junit.Test;

/** Job 4: a region and keyword search from home, its shortcuts, and the region-only mode. */
public class SearchTest extends AppTest {
    /**
     * Clicks the right icon of the home action bar; next then returns the search screen that main
     * started.
     */
    private MainSearchActivity openSearch(MainActivity main) {
        click(((WishBeenDefaultActionBar) main.getTopActionBar()).getContentView().findViewById(R.id.img_actionBar_right));
        return next(main, MainSearchActivity.class);
    }

    /**
     * Types part of a name into the region field and taps the suggestion whose text is the city,
     * e.g. "Tok" then "Tokyo".
     */
    private void pickRegion(MainSearchActivity search, String typed, String city) {
        type((EditText) search.findViewById(R.id.edt_search_region), typed);
        tap(search, city);
    }

    @Test
    public void aRegionAndKeywordOpenEachShortcut() throws Exception {
        // Gives the community shortcut one post, "Tokyo trains", to find.
        Seed.user("kim").post(1, "Tokyo trains", "Get a day pass", "sp0000000000tok1");
        MainActivity main = startApp();
        MainSearchActivity search = openSearch(main);
        pickRegion(search, "Tok", "Tokyo");
        // Each row holds the label (a string resource id, or a key passed to getCategory1Name),
        // the screen class expected, and a text that screen must show, or null to skip that check.
        Object[][] shortcuts = {{R.string.contents_type_overview, MainSearchResultActivity.class, "Senso-ji"},
                {R.string.contents_type_recommend_contents, RecommendActivity.class, null},
                {R.string.contents_type_community, PostListActivity.class, "Tokyo trains"},
                {R.string.contents_type_plan, PlanListActivity.class, null},
                {"2", SpotListActivity.class, null}, {"0", SpotListActivity.class, "Senso-ji"}, {"1", SpotListActivity.class, "Tsukiji"}};
        // After the loop this holds the spot list opened by the last row, whose own region box the
        // next steps use.
        android.app.Activity opened = null;
        for (Object[] shortcut : shortcuts) {
            // The tapped text is "Tokyo " plus the label, e.g. "Tokyo " followed by the plan
            // string for the plan row.
            String label = shortcut[0] instanceof Integer ? string((Integer) shortcut[0])
                    : Initializer.getInstance().spotCategories.getCategory1Name((String) shortcut[0]);
            tap(search, "Tokyo " + label);
            // Every shortcut is tapped on the same first search screen, so each screen is looked
            // up as started by search.
            opened = next(search, (Class<? extends android.app.Activity>) shortcut[1]);
            if (shortcut[2] != null) assertShows(opened, (String) shortcut[2]);
        }
        // The food of Tokyo, moved to Seoul through the region-only search of the list's search box.
        click(shownPage(opened).findViewById(R.id.edt_search_region));
        MainSearchActivity regions = next(opened, MainSearchActivity.class);
        pickRegion(regions, "Seo", "Seoul");
        // Hands the region screen's result back to the list, which then shows Seoul's spots
        // instead of Tokyo's.
        AppHost.returnResult(opened, regions);
        assertShows(opened, "Gwangjang Market");
        org.junit.Assert.assertFalse(text(shownPage(opened)).contains("Tsukiji"));

        // The first search screen is still alive under the lists; the keyword row is offered with
        // the word in quotes.
        type((EditText) search.findViewById(R.id.edt_search_keyword), "Senso");
        tap(search, "'Senso'");
        assertShows(next(search, MainSearchResultActivity.class), "Senso-ji");
    }

    @Test
    public void theRegionOnlyModeSearchesTheRegionAndARegionOfNoCityFindsNoPosts() throws Exception {
        Seed.user("kim").post(1, "Tokyo trains", "Get a day pass", "sp0000000000tok1");
        MainActivity main = startApp();
        // Starts the search screen directly with the "global" service and the region-only flag,
        // apart from the home search.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainSearchActivity.class);
        intent.putExtra("service", Initializer.getInstance().serviceHelper.get("global"));
        intent.putExtra("isSearchOnlyRegion", true);
        pickRegionByButton(start(MainSearchActivity.class, intent));

        MainSearchActivity search = openSearch(main);
        EditText region = search.findViewById(R.id.edt_search_region);
        type(region, "Atlantis");
        // Waits until no text on the screen contains "Korea", so the suggestions have followed the
        // typed name before Enter is pressed.
        waitFor(() -> !text(search).contains("Korea"));
        enter(region);
        tap(search, "Atlantis " + string(R.string.contents_type_community));
        PostListActivity posts = next(search, PostListActivity.class);
        // A region with no city gets the empty-list message, and Kim's Tokyo post is not listed.
        assertShows(posts, string(R.string.message_no_data_post_list_01));
        org.junit.Assert.assertFalse(text(posts).contains("Tokyo trains"));
    }

    /**
     * In region-only mode the search button goes straight to the results for the typed region,
     * once "France" is among the suggestions.
     */
    private void pickRegionByButton(MainSearchActivity search) {
        type((EditText) search.findViewById(R.id.edt_search_region), "Paris");
        waitFor(() -> text(search).contains("France"));
        click(search.findViewById(R.id.btn_search));
        assertShows(next(search, MainSearchResultActivity.class), "Louvre Museum");
    }
}
