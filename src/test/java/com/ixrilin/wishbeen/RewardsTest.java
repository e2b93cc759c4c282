package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.ixrilin.wishbeen.common.setting.AccountInfoActivity;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Jobs 37, 38, 40, 41 and 43: campaigns, partner pages, cash back, points, the payout account, travel writers and influencers. */
public class RewardsTest extends AppTest {
    @Test
    public void campaignsListAndOpenTheirPosts() throws Exception {
        MainActivity main = startApp();
        drawer(main, R.id.layout_campaign);
        assertShows(main, "Share your Seoul trip", "Write a Jeju review");
        tap(main, "Write a Jeju review");
        assertShows(next(main, PostDetailActivity.class), "200 points a review");
    }

    @Test
    public void theFlightPageComesFromTheBackendAndItsLinksOpenInTheirOwnScreen() throws Exception {
        MainActivity main = startApp();
        drawer(main, R.id.layout_flight);
        WebView web = (WebView) findAll(main.getWindow().getDecorView(), WebView.class).get(0);
        waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/") && url.contains("target=flight"));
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
        waitFor(() -> banks.getCount() > 1);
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
        assertEquals("088", server.findUserByEmail("kim@example.com").path("bankCode").asText());

        click(main.findViewById(R.id.btn_account_info));
        AccountInfoActivity again = next(main, AccountInfoActivity.class);
        waitFor(() -> ((android.widget.Spinner) again.findViewById(R.id.spinner_bank)).getSelectedItemPosition() == 2);
        assertEquals("12345678", field(again, R.string.input_account_number).getText().toString());
        assertEquals("088", ((android.widget.Spinner) again.findViewById(R.id.spinner_bank)).getSelectedItem());
    }
}
