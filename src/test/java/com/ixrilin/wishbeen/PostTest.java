/*
 * Drives the post screens as a reader and as an author. It covers likes, threaded comments and
 * their deletion, sharing, writing a post from home or from a spot with tags, a budget and a
 * picture, editing and deleting, reporting, video previews and link previews. Posts are seeded
 * straight on the server through Seed, and the app reaches them with openPost, which goes through
 * the deep-link launcher. Other test classes call openPost the same way. The server's stored
 * notes, comments and reports are read back to check what each screen sent.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.YoutubePlayerActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegMethodSelectActivity;
import com.ixrilin.wishbeen.common.post.transaction.SpotPostRegActivity;
import com.ixrilin.wishbeen.common.post.transaction.budget.BudgetInputActivity;
import com.ixrilin.wishbeen.common.post.transaction.tag.TagInputActivity;
import com.ixrilin.wishbeen.common.setting.ReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Jobs 9 to 13 and 42: a post's likes, comments and sharing, new posts, the author's edits, reports and videos. */
public class PostTest extends AppTest {
    static PostDetailActivity openPost(String postId, String title) {
        // Opens the post as a link over the running app, then returns only after its title is on
        // screen.
        PostDetailActivity post = next(PushAndLinkTest.link("ixrilin://localhost/post/" + postId, true), PostDetailActivity.class);
        assertShows(post, title);
        return post;
    }

    /**
     * Set by leesPostOpenedByKim, so the tests that use it seed and open the post before touching
     * these fields.
     */
    private Seed lee;
    private String postId;

    /** Lee's post, opened by Kim. */
    private PostDetailActivity leesPostOpenedByKim() throws Exception {
        // Seeding comes before Kim logs in, so the post already exists when her app opens its
        // link.
        lee = Seed.user("lee");
        postId = lee.post(0, "Pancakes", "Go early", null, "food");
        startLoggedIn("kim");
        return openPost(postId, "Pancakes");
    }

    @Test
    public void aReaderLikesAPostAndRepliesToItsCommentsAndACommentWithRepliesStays() throws Exception {
        PostDetailActivity post = leesPostOpenedByKim();
        click(post.findViewById(R.id.layout_like_count));
        // The like is sent in the background, so the test polls Lee's view of the note until its
        // count reaches 1.
        waitFor(() -> lee.read("/note/" + postId).path("likeCount").asInt() == 1);
        assertEquals(1, lee.read("/note/" + postId).path("likeCount").asInt());

        comment(post, "Looks tasty");
        // Kim's comment is the only one stored at this point, so the first listed is hers.
        String mine = server.list("comment").get(0).get("_id").asText();
        // Lee answers it in a thread. rct carries the id of the comment replied to, and "to" names
        // the user logged in on the app.
        lee.call("POST", "/comment", "{\"discussionType\":\"note\",\"discussionId\":\"" + postId + "\",\"content\":{\"text\":\"Thanks\"},\"rct\":\"" + mine
                + "\",\"to\":{\"_id\":\"" + User.getInstance().getId() + "\"}}");
        // Reopens the post so that Lee's reply, written straight to the server, is loaded into the
        // screen.
        post = openPost(postId, "Thanks");
        EditText input = post.findViewById(R.id.edit_comment_input);

        // Replies to Lee's reply from its row's reply action.
        tap(rowOf(post, "Thanks"), string(R.string.comment_reply));
        type(input, "Welcome");
        click(post.findViewById(R.id.txt_send));
        assertShows(post, "Welcome");
        JsonNode reply = null;
        for (JsonNode comment : server.list("comment")) if (comment.path("content").path("text").asText().equals("Welcome")) reply = comment;
        // The new reply points at Kim's first comment, the same one Lee's reply points at, rather
        // than at the reply it answers.
        assertEquals(mine, reply.path("rct").asText());

        // Deleting the comment that has replies asks with message_002, while the reply without any
        // asks with message_003.
        tap(rowOf(post, "Looks tasty"), string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_002)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        tap(rowOf(post, "Welcome"), string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Three comments were written and two deletions confirmed, yet two comments remain. So
        // only one of the deletions removes a comment.
        waitFor(() -> server.list("comment").size() == 2);
        assertEquals(2, server.list("comment").size());
    }

    @Test
    public void aPostOrASpotSharedPlainlyLinksToItself() throws Exception {
        PostDetailActivity post = leesPostOpenedByKim();
        // A post is shared from the second right-hand icon of its action bar. A spot uses the
        // first icon.
        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        assertTrue(sharedText(post).endsWith("/post/" + postId));
        com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity spot = next(PushAndLinkTest.link("ixrilin://localhost/spot/sp0000000000seo2", true), com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity.class);
        assertShows(spot, "N Seoul Tower");
        click(spot.getTopActionBar().findViewById(R.id.img_actionBar_right));
        // A spot's shared text starts with its name and ends with its link path. sharedText only
        // peeks, so calling it twice reads the same intent.
        assertTrue(sharedText(spot).startsWith("N Seoul Tower") && sharedText(spot).endsWith("/spot/sp0000000000seo2"));
    }

    /** The text a screen handed to the share sheet. */
    private static String sharedText(android.app.Activity screen) {
        // The started activity is the share chooser, which wraps the send intent under
        // EXTRA_INTENT. Peeking leaves that intent queued for later calls.
        Intent send = Shadows.shadowOf(screen).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aPostWrittenFromHomeNeedsTagsEachOnceAndOpensWhenPublished() throws Exception {
        MainActivity main = startLoggedIn("kim");
        click(main.findViewById(R.id.btn_write));
        PostRegMethodSelectActivity method = next(main, PostRegMethodSelectActivity.class);
        tap(method, string(R.string.title_community));
        PostRegActivity reg = next(method, PostRegActivity.class);
        type(field(reg, R.string.title_post), "Street food");
        type(field(reg, R.string.post_write_hint), "Try the dumplings");
        tap(reg, string(R.string.title_tag));
        TagInputActivity tags = next(reg, TagInputActivity.class);
        // Pressing Done with no tags is refused with message_102.
        click(tags.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_102)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        EditText tag = tags.findViewById(R.id.edit_input_tag);
        // A trailing space turns the typed word into a tag. Typing the same word again is refused
        // with message_125.
        type(tag, "food ");
        type(tag, "food ");
        assertTrue(dialogText().contains(string(R.string.message_125)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // This word has no trailing space, yet it is still taken as a tag when Done is pressed, as
        // the stored tags below show.
        type(tag, "seoul");
        click(tags.getTopActionBar().findViewById(R.id.img_actionBar_right));
        AppHost.returnResult(reg, tags);
        assertShows(reg, "#food #seoul");

        click(reg.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertShows(next(reg, PostDetailActivity.class), "Street food", "Try the dumplings");
        JsonNode written = server.list("note").get(0);
        // The tags keep the order they were typed in, and the duplicate is not stored.
        assertEquals("[\"food\",\"seoul\"]", written.get("tags").toString());
    }

    @Test
    public void theAuthorEditsAPostWithANewPictureAndDeletesIt() throws Exception {
        // Grants storage access and puts one picture in the host media store, so the photo picker
        // has something to offer.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        HostMediaStore.withPictures(RuntimeEnvironment.getApplication(), 1);
        startLoggedIn("lee");
        String postId = me.post(0, "Pancakes", "Go early", null, "food");
        PostDetailActivity post = openPost(postId, "Pancakes");
        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right));
        tapMenu(string(R.string.post_menu_modify));
        PostModActivity mod = next(post, PostModActivity.class);
        // Waits for the existing title to load into the field before replacing it.
        waitFor(() -> field(mod, R.string.title_post).getText().toString().equals("Pancakes"));
        type(field(mod, R.string.title_post), "Pancakes at dawn");
        tap(mod, string(R.string.title_upload_photo));
        ImageTest.pickAndUpload(mod, 1);
        click(mod.getTopActionBar().findViewById(R.id.img_actionBar_right));
        waitFor(() -> server.get("note", postId).path("title").asText().equals("Pancakes at dawn"));
        // Changing the title and adding a picture leaves the tags as they were and adds an image
        // block to the content.
        assertEquals("[\"food\"]", server.get("note", postId).get("tags").toString());
        assertTrue(server.get("note", postId).get("content").toString().contains("\"type\":\"image\""));
        // The post screen still open underneath shows the new title.
        assertShows(post, "Pancakes at dawn");

        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right));
        tapMenu(string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // After the delete is confirmed with message_003, the test waits for message_058 and only
        // then checks that the note is gone from the server.
        waitFor(() -> dialogText().contains(string(R.string.message_058)));
        assertTrue(server.get("note", postId) == null);
    }

    @Test
    public void aReaderReportsAPostOnceACauseIsChosen() throws Exception {
        PostDetailActivity post = leesPostOpenedByKim();
        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right));
        tapMenu(string(R.string.report));
        ReportActivity report = next(post, ReportActivity.class);
        // Sending before a cause is chosen is refused with message_121.
        click(report.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_121)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The cause is picked by its label text and then sent.
        find(report.getWindow().getDecorView(), string(R.string.report_cause_content_5)).performClick();
        click(report.getTopActionBar().findViewById(R.id.img_actionBar_right));
        waitFor(() -> dialogText().contains(string(R.string.report_send_success)));
        assertEquals(postId, server.getReports().get(0).path("targetId").asText());
    }

    @Test
    public void aVideoOfAPostOpensItsLinkWithoutTheYouTubeAppAndPlaysOnceTheAppIsEnabled() throws Exception {
        Seed lee = Seed.user("lee");
        // The note holds two video previews. Only the first one, walk42, is tapped below.
        String postId = lee.call("POST", "/note", "{\"type\":0,\"title\":\"Night walk\",\"content\":[{\"type\":\"preview\",\"data\":{\"type\":\"youtube\",\"id\":\"walk42\"}},{\"type\":\"preview\",\"data\":{\"type\":\"youtube\",\"id\":\"walk43\"}}],\"tags\":[\"seoul\"]}")
                .get("_id").asText();
        startApp();
        PostDetailActivity post = openPost(postId, "Night walk");
        click(findAll(post.getWindow().getDecorView(), com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView.class).get(0));
        YoutubePlayerActivity player = next(post, YoutubePlayerActivity.class);
        // With no YouTube package installed, the player screen finishes itself and starts a view
        // of the youtu.be link of the tapped video.
        waitFor(player::isFinishing);
        assertEquals("https://youtu.be/walk42", Shadows.shadowOf(player).getNextStartedActivity().getDataString());

        // Installs the YouTube package disabled, so tapping the video now leads to a dialog whose
        // positive button starts a recovery request.
        android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new android.content.pm.ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = false;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        click(findAll(post.getWindow().getDecorView(), com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView.class).get(0));
        YoutubePlayerActivity disabled = next(post, YoutubePlayerActivity.class);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Takes the request the dialog started, so its request code and intent can be checked and
        // answered.
        org.robolectric.shadows.ShadowActivity.IntentForResult recovery = Shadows.shadowOf(disabled).getNextStartedActivityForResult();
        assertEquals(1, recovery.requestCode); // the player's recovery request
        assertTrue(!text(disabled).contains("walk42"));
        // The package is reinstalled as enabled. Answering the request, even with RESULT_CANCELED,
        // then lets the player load the video.
        youtube.applicationInfo.enabled = true;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        Shadows.shadowOf(disabled).receiveResult(recovery.intent, android.app.Activity.RESULT_CANCELED, null);
        assertShows(disabled, "walk42");
    }

    @Test
    public void aPostAtASpotCarriesItsPictureAndABudgetWhoseRowsAreComplete() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        HostMediaStore.withPictures(RuntimeEnvironment.getApplication(), 1);
        // The spot is opened through SpotTest, logged in as Kim. Its review button starts a post
        // tied to that spot.
        com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity spot = SpotTest.openSight(startLoggedIn("kim"), "N Seoul Tower");
        click(spot.findViewById(R.id.btn_review));
        SpotPostRegActivity reg = next(spot, SpotPostRegActivity.class);
        assertShows(reg, "N Seoul Tower");
        type(field(reg, R.string.title_post), "Tower at night");
        type(field(reg, R.string.post_write_hint), "Take the cable car");

        tap(reg, string(R.string.title_budget));
        BudgetInputActivity budget = next(reg, BudgetInputActivity.class);
        // A budget row with text and a cost but no type is refused with message_007. Choosing
        // Tickets from the type menu completes it.
        type((EditText) budget.findViewById(R.id.edit_content), "Cable car");
        type((EditText) budget.findViewById(R.id.edit_cost), "14000");
        click(budget.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(dialogText().contains(string(R.string.message_007)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        click(budget.findViewById(R.id.layout_type));
        tapMenu("Tickets");
        click(budget.getTopActionBar().findViewById(R.id.img_actionBar_right));
        // Hands the budget back to the post form, which then lists the row.
        AppHost.returnResult(reg, budget);
        assertShows(reg, "Cable car");

        tap(reg, string(R.string.title_upload_photo));
        ImageTest.pickAndUpload(reg, 1);

        click(reg.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertShows(next(reg, PostDetailActivity.class), "Tower at night", "Take the cable car");
        JsonNode written = server.list("note").get(0);
        // The post is tied to the spot it was written from.
        assertEquals("sp0000000000seo2", written.path("wroteAtSpot").path("_id").asText());
        // The fields are joined as detail|money|usage. The typed cost reads back as 14000.0
        // through asDouble, and the Tickets choice as usage 3.
        assertEquals("Cable car|14000.0|3", written.path("costs").path(0).path("detail").asText() + "|" + written.path("costs").path(0).path("money").asDouble() + "|" + written.path("costs").path(0).path("moneyUsage").asInt());
        assertTrue(written.path("content").toString(), written.path("content").toString().contains("\"type\":\"image\""));
    }

    @Test
    public void aPostPreviewsWhatItLinksToPagesItsCommentsAndLeadsToItsAuthor() throws Exception {
        Seed lee = Seed.user("lee");
        String planId = lee.plan("Two days in Seoul", "sp0000000000seo1");
        String markets = lee.post(0, "Markets", "Gwangjang", null, "food");
        // Builds the note's content array by hand. It starts with an html block, then adds one
        // preview block per link, each filled with what the server's /preview endpoint returns for
        // the URL-encoded test-server address. The array is closed by the html block written into
        // the POST body.
        StringBuilder content = new StringBuilder("[{\"type\":\"html\",\"data\":\"<p>See these</p>\"}");
        for (String link : new String[]{"/spot/sp0000000000seo2", "/plan/" + planId, "/post/" + markets}) {
            content.append(",{\"type\":\"preview\",\"data\":").append(lee.read("/preview?url=" + java.net.URLEncoder.encode("http://localhost:" + server.port() + link, "UTF-8"))).append('}');
        }
        String postId = lee.call("POST", "/note", "{\"type\":0,\"title\":\"Links\",\"content\":" + content + ",{\"type\":\"html\",\"data\":\"<p>All near</p>\"}],\"tags\":[\"seoul\"]}").get("_id").asText();
        // Twenty-five comments, more than the first load holds; the asserts below show that first
        // load is 20.
        for (int i = 1; i <= 25; i++) lee.call("POST", "/comment", "{\"discussionType\":\"note\",\"discussionId\":\"" + postId + "\",\"content\":{\"text\":\"Comment " + i + "\"}}");
        startApp();
        PostDetailActivity post = openPost(postId, "Links");
        assertShows(post, "See these", "N Seoul Tower", "Two days in Seoul", "Markets", "All near");
        androidx.recyclerview.widget.RecyclerView list = post.findViewById(R.id.list_content);
        com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter comments = (com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter) list.getAdapter();
        // getBodyItems holds the comments loaded so far. Scrolling to the last item loads the
        // other 5.
        waitFor(() -> comments.getBodyItems().size() == 20);
        assertEquals(20, comments.getBodyItems().size());
        list.scrollToPosition(comments.getItemCount() - 1);
        waitFor(() -> comments.getBodyItems().size() == 25);
        assertEquals(25, comments.getBodyItems().size());

        // Scrolls back to the top, where the preview blocks are, before tapping them.
        list.scrollToPosition(0);
        tap(post, "N Seoul Tower");
        // Each preview opens its own detail screen, and going back returns to the post.
        AppHost.back(next(post, com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity.class));
        tap(post, "Two days in Seoul");
        AppHost.back(next(post, com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity.class));
        click(post.findViewById(R.id.layout_user_info));
        tapMenu(string(R.string.menu_my_page));
        assertShows(next(post, com.ixrilin.wishbeen.common.mypage.MyPageActivity.class), "lee");
    }

    @Test
    public void myPlansAreOfferedToWriteIntoAndOpenForEditing() throws Exception {
        MainActivity main = startLoggedIn("kim");
        // The plan is seeded after start but before Write is tapped, and the method screen lists
        // it under my plans.
        me.plan("Weekend in Seoul", "sp0000000000seo1");
        click(main.findViewById(R.id.btn_write));
        PostRegMethodSelectActivity method = next(main, PostRegMethodSelectActivity.class);
        assertShows(method, string(R.string.my_plan), "Weekend in Seoul");
        tap(method, "Weekend in Seoul");
        com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity plan = next(method, com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity.class);
        assertShows(plan, "Weekend in Seoul");
        // Opening a plan from this screen puts the plan screen in edit mode.
        assertTrue(plan.isEditMode);
    }
}
