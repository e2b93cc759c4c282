/*
 * Has lee like kim's plan, like kim's post and comment on kim's plan, which leaves kim with three
 * unread notices on the backend. The test opens two of them from the notices screen and checks
 * that the unread count falls to 2 after the first. It then marks all notices read with the action
 * bar's right button and checks that the count reaches 0 and that every listed notice is
 * confirmed.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;

import org.junit.Test;

/** Job 36: the notices raised by another user's likes and comments, read one by one and all at once. */
public class NotificationTest extends AppTest {
    private int unread() {
        // The count is read through kim's session. path().asInt() gives 0 when the field is
        // missing.
        return me.read("/newmynotice/count").path("newMyNoticeCount").asInt();
    }

    @Test
    public void noticesOfOthersActionsOpenTheirContentAndAreMarkedRead() throws Exception {
        MainActivity main = startLoggedIn("kim");
        String planId = me.plan("Kim in Seoul", "sp0000000000seo1");
        String postId = me.post(1, "Kim's tip", "Go early", "sp0000000000seo2");
        Seed lee = Seed.user("lee");
        lee.call("POST", "/planlike", "{\"planId\":\"" + planId + "\"}");
        lee.call("PUT", "/note/" + postId + "/like", "{\"like\":true}");
        lee.call("POST", "/comment", "{\"discussionId\":\"" + planId + "\",\"discussionType\":\"plan\",\"content\":{\"text\":\"Nice\",\"type\":\"c\"}}");
        assertEquals(3, unread());

        click(main.findViewById(R.id.layout_notification));
        NotificationActivity notices = next(main, NotificationActivity.class);
        assertShows(notices, "lee commented on your plan Kim in Seoul.", "lee liked your post Kim's tip.", "lee liked your plan Kim in Seoul.");

        tap(notices, "lee liked your post Kim's tip.");
        assertShows(next(notices, PostDetailActivity.class), "Go early");
        // Opening one notice marks only that one read, so the count goes from 3 to 2.
        waitFor(() -> unread() == 2);
        assertEquals(2, unread());
        tap(notices, "lee commented on your plan Kim in Seoul.");
        assertShows(next(notices, PlanDetailActivity.class), "Kim in Seoul");

        // The right-hand action bar button marks every notice read at once.
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) notices.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        waitFor(() -> unread() == 0);
        assertEquals(0, unread());
        // A single page of 100 holds all the notices, so each one is checked.
        for (JsonNode notice : me.call("GET", "/mynotices?pageNum=0&perPage=100", null).path("myNotices")) assertTrue(notice.path("confirm").asBoolean());
    }
}
