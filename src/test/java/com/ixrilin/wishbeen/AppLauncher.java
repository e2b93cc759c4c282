/*
 * Starts the backend replacement through AppHost, builds StartUpActivity under Robolectric,
 * follows it to MainActivity within 60 seconds, and prints and snapshots each screen it reaches.
 * The server is stopped in the finally block, so a failed or timed-out follow still releases it.
 */
package com.ixrilin.wishbeen;

import android.app.Activity;

import com.ixrilin.wishbeen.common.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/** Starts the app as its host would: the backend replacement, then StartUpActivity, printing and saving each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        BackendServer server = AppHost.startServer();
        try {
            Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
            show(start);
            MainActivity main = AppHost.follow(start, MainActivity.class, 60000);
            // The condition is never true, so this only lets the app run for three full seconds
            // before the home screen is captured.
            AppHost.waitFor(() -> false, 3000);
            show(main);
        } finally {
            server.stop();
        }
    }

    /**
     * The activity's simple class name is both the printed label and the snapshot's name.
     */
    private static void show(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        AppHost.snapshot(activity, activity.getClass().getSimpleName());
    }
}
