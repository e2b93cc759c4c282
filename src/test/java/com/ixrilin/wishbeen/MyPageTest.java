/*
 * Checks two pages: the logged-in user's own page, and another user's page. For its own page, the
 * test seeds kim's plan, post, bookmark and wished spot through the backend before opening the
 * page, so that each tab label carries its count. It then deletes a plan by long click and a
 * bookmark from its row, and confirms each against the backend. For lee's page, opened with an
 * authorId extra, it checks that the rows have no delete entry and that download is not offered.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 34: my page and another user's page. */
public class MyPageTest extends AppTest {
    @Test
    public void myPageListsMyContentAndDeletesAPlanAndABookmark() throws Exception {
        Seed lee = Seed.user("lee");
        String leePlan = lee.plan("Lee in Tokyo", "sp0000000000tok1");
        // Lee's plan is published before kim bookmarks it.
        lee.call("PUT", "/plan/publish", "{\"id\":\"" + leePlan + "\",\"publish\":true}");
        MainActivity main = startLoggedIn("kim");
        String myPlan = me.plan("Kim in Seoul", "sp0000000000seo1");
        me.post(1, "Kim's tip", "Go early", "sp0000000000seo2");
        me.call("POST", "/bookmark/" + leePlan, null);
        // The wished spot is filed under country code FR, and the wishboard tab shows it as
        // France.
        me.call("POST", "/favorspot/add", "{\"type\":\"wish\",\"spotId\":\"sp0000000000par1\",\"cc\":\"FR\"}");

        drawer(main, R.id.layout_myPage);
        assertShows(main, "Kim in Seoul", string(R.string.my_plan) + "(1)", string(R.string.bookmark) + "(1)");
        PlanListItemView card = (PlanListItemView) rowOf(main, "Kim in Seoul");
        // performLongClick returns true only when the card handles the long click, which opens the
        // delete dialog here.
        assertTrue(card.performLongClick());
        assertTrue(dialogText().contains(string(R.string.message_005)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.get("plan", myPlan) == null);
        assertNull(server.get("plan", myPlan));

        tap(main, string(R.string.bookmark) + "(1)");
        assertShows(main, "Lee in Tokyo");
        tap(rowOf(main, "Lee in Tokyo"), string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting a bookmark must leave lee's plan on the backend. The wait needs the plan to
        // still exist and the row to be gone.
        waitFor(() -> server.get("plan", leePlan) != null && !text(main).contains("Lee in Tokyo"));
        assertFalse(text(main).contains("Lee in Tokyo"));

        tap(main, string(R.string.title_post) + "(1)");
        assertShows(main, "Kim's tip");
        tap(main, string(R.string.title_wishboard));
        assertShows(main, "France");
    }

    @Test
    public void anotherUsersPageShowsTheirContentWithoutDeleting() throws Exception {
        Seed lee = Seed.user("lee");
        lee.plan("Lee in Tokyo", "sp0000000000tok1");
        String leeId = server.findUserByEmail("lee@example.com").get("_id").asText();
        startLoggedIn("kim");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class);
        // With authorId set, the page shows that user rather than the logged-in one.
        intent.putExtra("authorId", leeId);
        MyPageActivity page = start(MyPageActivity.class, intent);
        assertShows(page, "lee", "Lee in Tokyo");
        // Another user's plan rows offer no delete. The page offers bookmarking but not download.
        assertFalse(text(rowOf(page, "Lee in Tokyo")).contains(string(R.string.post_menu_delete)));
        assertTrue(text(page).contains(string(R.string.bookmark)));
        assertFalse(text(page).contains(string(R.string.download)));
    }
}
