/*
 * Runs the app's start under Robolectric against the test server of AppTest. An online start must
 * show server content and register one push device, and back on home asks before finishing. With
 * the network cut or an update required, the start shows a dialog, and its button either finishes
 * the start or opens the download list.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.ixrilin.wishbeen.common.download.PlanDownloadListActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 1 and the start path: launcher to home, exit, and the start's error branches. */
public class StartTest extends AppTest {
    /**
     * Clears the active network on Robolectric's connectivity shadow, so the start sees no
     * connection. It must run before the start activity is built, as the tests below do.
     */
    private static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void startShowsHomeWithServerContentAndRegistersPush() {
        MainActivity main = startApp();
        String screen = text(main);
        assertTrue(screen, screen.contains("Seoul") && screen.contains("Tokyo"));
        assertTrue(screen, screen.contains("Weekend trips"));
        // Push registration reaches the test server later than the screen does, so the test polls.
        // The exact count of one then also catches a second registration.
        waitFor(() -> !server.getDevices().isEmpty());
        assertEquals(1, server.getDevices().size());
        assertFalse(server.getDevices().get(0).path("token").asText().isEmpty());
    }

    @Test
    public void backOnHomeAsksThenCloses() {
        MainActivity main = startApp();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(string(R.string.message_022), dialogText().trim().split("\n")[0]);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutNetworkAndNothingCachedTheStartCloses() {
        networkOff();
        Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertTrue(dialogText().contains(string(R.string.message_036)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(start.isFinishing());
    }

    @Test
    public void withoutNetworkAfterAnOnlineStartTheDownloadsOpen() {
        // An online start has to run before the network is cut. That earlier start is what sends
        // this case to the downloads, where the same offline start above closes.
        startApp().finish();
        networkOff();
        Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertTrue(dialogText().contains(string(R.string.message_033)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        next(start, PlanDownloadListActivity.class);
    }

    @Test
    public void aRequiredUpdateStopsTheStart() {
        server.requireUpdate();
        Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertTrue(dialogText().contains(string(R.string.message_001)));
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(start.isFinishing());
    }
}
