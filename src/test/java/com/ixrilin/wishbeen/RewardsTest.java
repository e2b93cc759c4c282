/*
 * Drives the drawer's reward pages. These cover campaigns, the backend-served flight page, the
 * payout account, cash back requests and transfers, point transfers, and the travel writer and
 * influencer flows with their revenue screens. Most steps follow one pattern: a tap, a dialog
 * whose text must contain a given message, then its positive button, wrapped in confirm. Balances,
 * mails and approvals are set on the test server directly, and the server's user, note and plan
 * records are read back to check what the screens sent.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.ixrilin.wishbeen.common.setting.AccountInfoActivity;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.cashBack.RequestCashBackActivity;
import com.ixrilin.wishbeen.common.cashBack.TransferCashBackActivity;
import com.ixrilin.wishbeen.common.influencer.ApplyInfluencerActivity;
import com.ixrilin.wishbeen.common.influencer.SharedContentDetailRevenueActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.travelWriter.ApplyTravelWriterActivity;
import com.ixrilin.wishbeen.common.travelWriter.PublishedPlanDetailRevenueActivity;
import com.ixrilin.wishbeen.common.wishBeenPoint.AccountTransferActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Jobs 37, 38, 40, 41 and 43: campaigns, partner pages, cash back, points, the payout account, travel writers and influencers. */
public class RewardsTest extends AppTest {
    @Test
    public void campaignsListAndOpenTheirPosts() throws Exception {
        MainActivity main = startApp();
        drawer(main, R.id.layout_campaign);
        // Opening the campaign entry lists the campaigns on the main screen, and tapping one opens
        // its post.
        assertShows(main, "Share your Seoul trip", "Write a Jeju review");
        tap(main, "Write a Jeju review");
        assertShows(next(main, PostDetailActivity.class), "200 points a review");
    }

    @Test
    public void theFlightPageComesFromTheBackendAndItsLinksOpenInTheirOwnScreen() throws Exception {
        MainActivity main = startApp();
        drawer(main, R.id.layout_flight);
        WebView web = (WebView) findAll(main.getWindow().getDecorView(), WebView.class).get(0);
        // The flight page is loaded into a web view on the main screen. The test waits until it
        // has loaded a URL.
        waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // That URL points at the test server and asks for target=flight.
        assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/") && url.contains("target=flight"));
        // Feeding a URL to the web view's client, as a tap on a link would, opens it in a
        // CommonWebviewActivity that receives it as its url extra.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:" + server.port() + "/commerce/widget?target=hotel");
        CommonWebviewActivity page = next(main, CommonWebviewActivity.class);
        assertEquals("http://localhost:" + server.port() + "/commerce/widget?target=hotel", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void thePayoutAccountWantsEachFieldAndComesBackSaved() throws Exception {
        MainActivity main = inKorean(startLoggedIn("kim"));
        drawer(main, R.id.layout_setting);
        click(main.findViewById(R.id.btn_account_info));
        AccountInfoActivity account = next(main, AccountInfoActivity.class);
        android.widget.Spinner banks = account.findViewById(R.id.spinner_bank);
        // Waits until the bank list holds more than one entry before any choice is made.
        waitFor(() -> banks.getCount() > 1);
        // Each save with a field still empty answers with that field's message, in this order. The
        // field is then filled, found by that same string. A null value means the bank spinner,
        // which is set to position 2.
        int[] messages = {R.string.input_phone_number, R.string.select_bank, R.string.input_account_number, R.string.input_account_name, R.string.input_resident_registration_number};
        String[] values = {"010-1234-5678", null, "12345678", "Kim", "9001011234567"};
        for (int i = 0; i < messages.length; i++) {
            click(account.findViewById(R.id.button_save_account_info));
            assertTrue(dialogText().contains(string(messages[i])));
            pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
            if (values[i] == null) banks.setSelection(2);
            else type(field(account, messages[i]), values[i]);
        }
        click(account.findViewById(R.id.button_save_account_info));
        assertTrue(dialogText().contains(string(R.string.complete_to_update_account_info)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // Position 2 of the bank spinner was saved as code 088.
        assertEquals("088", server.findUserByEmail("kim@example.com").path("bankCode").asText());

        click(main.findViewById(R.id.btn_account_info));
        AccountInfoActivity again = next(main, AccountInfoActivity.class);
        // Reopening the screen restores the spinner to position 2, whose item is the code itself,
        // and fills in the account number.
        waitFor(() -> ((android.widget.Spinner) again.findViewById(R.id.spinner_bank)).getSelectedItemPosition() == 2);
        assertEquals("12345678", field(again, R.string.input_account_number).getText().toString());
        assertEquals("088", ((android.widget.Spinner) again.findViewById(R.id.spinner_bank)).getSelectedItem());
    }

    /** Kim logged in, her email verified through its mail, her account and the cash back and points paid to her, then the app in Korean. */
    private MainActivity verifiedKimInKorean(String accountBody, double cashBack, double points) throws Exception {
        MainActivity main = startLoggedIn("kim");
        // The first mail the server sent holds the verification link, which is read with /ajax
        // removed from it.
        me.read(server.getSentMails().get(0).replace("/ajax", ""));
        // A null account body leaves Kim without a payout account, and zero amounts credit
        // nothing.
        if (accountBody != null) me.call("PUT", "/user/account", accountBody);
        String kim = server.findUserByEmail("kim@example.com").get("_id").asText();
        if (cashBack > 0) server.credit(kim, "cashBack", cashBack, "Partner Hotels");
        if (points > 0) server.credit(kim, "points", points, "Plan views");
        // Switching to Korean comes last, after every server-side change.
        return inKorean(main);
    }

    private static void confirm(android.app.Activity screen, int button, int message) {
        click(screen.findViewById(button));
        // The dialog's text is the failure message, so a wrong dialog is easy to see.
        assertTrue(dialogText(), dialogText().contains(string(message)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void cashBackIsRequestedWithAPartnerAndEachFieldOfItsFormButNotSentWithoutAnAccount() throws Exception {
        MainActivity main = verifiedKimInKorean(null, 0, 0);
        drawer(main, R.id.layout_cashback_request);
        click(main.findViewById(R.id.button_request_cashback));
        RequestCashBackActivity request = next(main, RequestCashBackActivity.class);
        // Requesting before a partner is chosen is refused. Choosing Partner Hotels adds its
        // reservation fields.
        confirm(request, R.id.button_request_cashback, R.string.select_reservation_site);
        tap(request, "Partner Hotels");
        assertShows(request, "Reservation number :", "Check-in date :");
        confirm(request, R.id.button_request_cashback, R.string.input_field);
        android.widget.EditText[] fields = findAll(request.findViewById(R.id.reservation_infos), android.widget.EditText.class).toArray(new android.widget.EditText[0]);
        type(fields[0], "R-100");
        // A day that no calendar has is refused as invalid, and a real date is then accepted for
        // confirmation.
        type(fields[1], "2026-02-30");
        confirm(request, R.id.button_request_cashback, R.string.invalid_field);
        type(fields[1], "2026-12-24");
        confirm(request, R.id.button_request_cashback, R.string.would_you_like_request_cashback);
        waitFor(() -> dialogText().contains(string(R.string.completed_your_cashback_request)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // The server joins the partner name and the fields into one formatted text, which the main
        // screen's list also shows.
        assertEquals("Partner Hotels / Reservation number: R-100, Check-in date: 2026-12-24", me.read("/myCashBackRequests").path(0).path("formattedReservationInfo").asText());
        assertShows(main, "Partner Hotels / Reservation number: R-100");

        drawer(main, R.id.layout_cashback_transfer);
        // With no saved account, neither the cash back transfer nor the points transfer goes
        // through.
        confirm(main, R.id.button_transfer_cashback, R.string.message_you_need_to_register_your_account_information);
        drawer(main, R.id.layout_wishbeen_point);
        confirm(main, R.id.button_account_transfer, R.string.message_you_need_to_register_your_account_information);
    }

    /** A transfer screen: nothing typed, then each amount, each answered by the next message; the last is confirmed and succeeds. */
    private static void transfer(android.app.Activity screen, int amountField, String[] amounts, int... messages) {
        // Runs amounts.length + 1 rounds: round 0 with the field empty, and round i after typing
        // amounts[i - 1]. messages therefore needs two more entries than amounts, the last being
        // the success message awaited after the final confirmation.
        for (int i = 0; i <= amounts.length; i++) {
            if (i > 0) type((android.widget.EditText) screen.findViewById(amountField), amounts[i - 1]);
            confirm(screen, R.id.button_account_transfer, messages[i]);
        }
        waitFor(() -> dialogText().contains(string(messages[messages.length - 1])));
        assertTrue(dialogText().contains(string(messages[messages.length - 1])));
    }

    @Test
    public void cashBackAndPointsGoToTheBankWithinTheirLimits() throws Exception {
        MainActivity main = verifiedKimInKorean("{\"tel\":\"010-1234-5678\",\"bankCode\":\"088\",\"accountNumber\":\"12345678\",\"accountName\":\"Kim\",\"residentRegistrationNumber\":\"9001011234567\"}", 50000, 200000);
        // The credited cash back shows in the drawer with a thousands separator.
        assertShows(main, string(R.string.title_wishbeen_cashback_transfer) + " : 50,000");
        drawer(main, R.id.layout_cashback_transfer);
        click(main.findViewById(R.id.button_transfer_cashback));
        // Against a balance of 50,000: an empty field is not a number, 5000 is too small, 60000 is
        // too much, and 20000 asks for confirmation and succeeds.
        transfer(next(main, TransferCashBackActivity.class), R.id.account_transfer_cashback, new String[]{"5000", "60000", "20000"}, R.string.message_transfer_cashback_is_not_number,
                R.string.message_transfer_cashback_too_small, R.string.message_transfer_cashback_too_much, R.string.message_transfer_cashback, R.string.message_success_transfer_cashback);
        // 50,000 less the 20,000 transferred leaves 30,000.00.
        assertEquals("30,000.00", me.read("/myCashBacks").path(0).path("formattedTotal").asText());

        drawer(main, R.id.layout_wishbeen_point);
        click(main.findViewById(R.id.button_account_transfer));
        // Against 200,000 points: 50000 is too small, 300000 is too much, and 150000 goes through.
        transfer(next(main, AccountTransferActivity.class), R.id.account_transfer_point, new String[]{"50000", "300000", "150000"}, R.string.message_transfer_point_is_not_number,
                R.string.message_transfer_point_too_small, R.string.message_transfer_point_too_much, R.string.message_transfer_point, R.string.message_success_transfer_point);
        // 200,000 less 150,000 leaves 50,000.00.
        assertEquals("50,000.00", me.read("/myWishBeenPoints").path(0).path("formattedTotalWbp").asText());
    }

    @Test
    public void withoutAVerifiedEmailNothingIsRequestedOrTransferred() throws Exception {
        MainActivity main = inKorean(startLoggedIn("kim"));
        // Each row pairs a drawer entry with the button on its page.
        int[][] rows = {{R.id.layout_cashback_request, R.id.button_request_cashback}, {R.id.layout_cashback_transfer, R.id.button_transfer_cashback}, {R.id.layout_wishbeen_point, R.id.button_account_transfer}};
        for (int[] row : rows) {
            drawer(main, row[0]);
            confirm(main, row[1], R.string.message_you_must_accept_email_verification);
        }
    }

    /** Content read by another user, then its revenue in the drawer's list, with what else its row shows, and on its own screen: ten points a view. */
    private android.app.Activity earns(MainActivity main, android.app.Activity content, int row, String kind, String id, String name, Class<? extends android.app.Activity> detail, String... alsoShown) throws Exception {
        Seed reader = Seed.user("reader");
        // Two reads of the load endpoint by another user count as views of the content.
        for (int i = 0; i < 2; i++) reader.read("/loaded/" + kind + "/" + id);
        AppHost.back(content);
        drawer(main, row);
        // Posts are stored in the note collection and plans under their own kind. The count read
        // back holds at least those two views.
        int views = server.get(kind.equals("post") ? "note" : kind, id).path("queryCount").asInt();
        assertTrue(views >= 2);
        // Revenue is ten per view, so 2 views show 20 in the list and on the detail screen.
        assertShows(main, name, String.valueOf(views * 10));
        assertShows(main, alsoShown);
        tap(main, name);
        android.app.Activity shown = next(main, detail);
        assertShows(shown, String.valueOf(views * 10));
        return shown;
    }

    @Test
    public void aTravelWriterAppliesIsAnsweredAndEarnsFromAPlanPublishedForRevenue() throws Exception {
        MainActivity main = verifiedKimInKorean(null, 0, 0);
        String planId = me.plan("Seoul in spring", "sp0000000000seo1");
        String kim = server.findUserByEmail("kim@example.com").get("_id").asText();
        tapDrawer(main, R.id.layout_travel_writer);
        ApplyTravelWriterActivity apply = next(main, ApplyTravelWriterActivity.class);
        // Applying before the terms are accepted is refused.
        confirm(apply, R.id.btn_apply, R.string.message_accept_terms);
        apply.findViewById(R.id.btn_accept_terms).performClick();
        int[] messages = {R.string.message_input_your_name, R.string.message_input_phone_number, R.string.message_input_profile_url};
        String[] values = {"Kim", "010-1234-5678", "https://blog.example/kim"};
        // Each further press reports the first empty field (name, then phone, then profile URL),
        // which is then filled.
        for (int i = 0; i < messages.length; i++) {
            confirm(apply, R.id.btn_apply, messages[i]);
            type(field(apply, messages[i]), values[i]);
        }
        click(apply.findViewById(R.id.btn_apply));
        waitFor(() -> dialogText().contains("Your application is received"));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // The profile URL is stored on Kim's user record.
        assertEquals("https://blog.example/kim", server.findUserByEmail("kim@example.com").path("refWriterUrl").asText());
        tapDrawer(main, R.id.layout_travel_writer);
        assertTrue(dialogText().contains(string(R.string.message_waiting_approval_travel_writer_by_admin)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // While the application is waiting, the entry says so. After the server denies it, the
        // entry says it was denied.
        server.answerTravelWriter(kim, false);
        tapDrawer(main, R.id.layout_travel_writer);
        assertTrue(dialogText().contains(string(R.string.message_denied_to_apply_travel_writer_by_admin)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        // Once approved, the plan's menu offers publishing for page-view revenue.
        server.answerTravelWriter(kim, true);
        tapDrawer(main, R.id.layout_travel_writer);
        com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity plan = PlanDetailTest.openPlan(planId);
        assertShows(plan, "Seoul in spring");
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) plan.getTopActionBar()).findViewById(R.id.img_actionBar_right));
        tapMenu("Publish for page-view revenue");
        // Publishing sets the plan's publish state on the server to "w", and the test waits for
        // it.
        waitFor(() -> "w".equals(server.get("plan", planId).path("statePublishForPVR").asText()));
        // The plan's revenue row also shows a status text.
        android.app.Activity detail = earns(main, plan, R.id.layout_travel_writer, "plan", planId, "Seoul in spring", PublishedPlanDetailRevenueActivity.class, "발행 대기");
        // after its process was killed the screen comes back from its intent alone
        PublishedPlanDetailRevenueActivity.currentPublishedPlan = null;
        // Rebuilds the screen from the saved intent alone and checks it still finds the plan.
        assertShows(AppHost.show(org.robolectric.Robolectric.buildActivity(PublishedPlanDetailRevenueActivity.class, detail.getIntent()).setup().get()), "Seoul in spring");
    }

    @Test
    public void anInfluencerJoinsSharesAPostAndSeesWhatItEarns() throws Exception {
        String postId = Seed.user("lee").post(0, "Pancakes", "Go early", null, "food");
        MainActivity main = inKorean(startLoggedIn("kim"));
        tapDrawer(main, R.id.layout_influencer);
        ApplyInfluencerActivity apply = next(main, ApplyInfluencerActivity.class);
        // Applying before agreeing to the terms is refused; after agreeing, the same button makes
        // Kim an influencer.
        tap(apply, string(R.string.title_apply_influencer));
        assertTrue(dialogText().contains(string(R.string.message_accept_terms)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        find(apply.getWindow().getDecorView(), string(R.string.agree)).performClick();
        tap(apply, string(R.string.title_apply_influencer));
        waitFor(() -> dialogText().contains("You are an influencer now"));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        PostDetailActivity post = PostTest.openPost(postId, "Pancakes");
        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        // The share menu offers an earning share, confirmed by a dialog before the share sheet
        // starts.
        tapMenu("Share and earn");
        assertTrue(dialogText().contains(string(R.string.share_this_content)));
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Shadows.shadowOf(post).peekNextStartedActivity() != null);
        android.content.Intent send = Shadows.shadowOf(post).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The shared text carries ifId set to the id of the user logged in on the app.
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("ifId=" + com.ixrilin.wishbeen.common.init.data.User.getInstance().getId()));
        android.app.Activity detail = earns(main, post, R.id.layout_influencer, "post", postId, "Pancakes", SharedContentDetailRevenueActivity.class);
        // after its process was killed the screen comes back from its intent alone
        SharedContentDetailRevenueActivity.currentSharedContent = null;
        // Rebuilds the screen from the saved intent alone and checks it still finds the post.
        assertShows(AppHost.show(org.robolectric.Robolectric.buildActivity(SharedContentDetailRevenueActivity.class, detail.getIntent()).setup().get()), "Pancakes");
    }
}
