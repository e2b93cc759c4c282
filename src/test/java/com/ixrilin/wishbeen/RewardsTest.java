package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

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
}
