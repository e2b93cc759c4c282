/*
 * Seeds a detailed plan by another user, logs in as kim, and downloads the plan from its detail
 * screen's menu. The test then checks the finishing notification and the stored data and pictures,
 * cuts the network and stops the server, and restarts the app. It checks that the app offers its
 * download list, opens the plan from the device, and deletes it there.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.download.PlanDownloadListActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** Job 18: a plan downloaded to the device, and opened from it without a network. */
public class DownloadTest extends AppTest {
    @Test
    public void aDownloadedPlanOpensWithoutTheNetworkAndIsDeletedFromTheDevice() throws Exception {
        String planId = PlanDetailTest.detailedPlan(Seed.user("lee"));
        startLoggedIn("kim");
        PlanDetailActivity plan = PlanDetailTest.openPlan(planId);
        assertShows(plan, "Two days in Seoul");
        PlanDetailTest.menu(plan, R.string.download);
        File stored = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + planId, Constants.FILE_NAME_PLAN_DATA);
        android.app.NotificationManager notices = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs in the background, and its notification is the sign that it has
        // finished; up to a minute is allowed.
        AppHost.waitFor(() -> Shadows.shadowOf(notices).getAllNotifications().size() > 0, 60000);
        assertEquals("Two days in Seoul is downloaded.", Shadows.shadowOf(notices).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
        assertTrue(stored.exists());
        int pictures = 0;
        for (File file : org.apache.commons.io.FileUtils.listFiles(stored.getParentFile(), null, true)) {
            // A PNG file starts with a signature whose bytes 1 to 3 read "PNG"; copyOf pads files
            // shorter than four bytes with zeros, so they fail the check rather than throw.
            byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(file.toPath()), 4);
            if (new String(head, 1, 3, "US-ASCII").equals("PNG")) pictures++;
        }
        assertTrue(pictures > 0);
        plan.finish();

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a stopped server make the restarted app start offline, where it
        // shows message_033 and, once that is confirmed, the download list.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        server.stop();
        Activity start = AppHost.show(Robolectric.buildActivity(StartUpActivity.class).setup().get());
        assertTrue(dialogText().contains(string(R.string.message_033)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        PlanDownloadListActivity downloads = next(start, PlanDownloadListActivity.class);
        tap(downloads, "Two days in Seoul");
        PlanDetailActivity offline = next(downloads, PlanDetailActivity.class);
        // isOnlineMode false shows that the detail was read from the stored files, not the server.
        assertEquals(false, offline.isOnlineMode);
        assertShows(offline, "Two days in Seoul", "Gyeongbokgung Palace", "Guard change", "N Seoul Tower");
        offline.finish();

        // The delete menu is tapped within the plan's own row, and the confirmation must carry
        // message_005 before the list empties and the stored file goes away.
        tap(rowOf(downloads, "Two days in Seoul"), string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_005)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertShows(downloads, string(R.string.message_no_data_plan_list_01));
        assertTrue(!stored.exists());
    }
}
