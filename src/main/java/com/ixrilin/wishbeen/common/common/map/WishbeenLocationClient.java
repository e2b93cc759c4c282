/*
 * Gives a listener one device Location per call. It first takes the newest last-known fix from
 * GPS, network and passive. If none of them has one, it asks the first enabled provider for live
 * updates and races that against a ten-second timeout on the main looper. A shared flag lets only
 * the first of the two answer, and each path removes the updates listener when it answers. A
 * cached fix is answered synchronously; the other answers arrive later.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

/**
 * The device's position, for a screen that holds the location permission: the last known fix, or
 * else the next one; null when none comes within the timeout or the permission is missing.
 */
public class WishbeenLocationClient {
    private static final long TIMEOUT_MS = 10000;
    /**
     * For last-known fixes only their times matter; for live updates this order sets which enabled
     * provider is asked.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    public static void getLocation(ScreenPage screenPage, final DefaultEventListener<Location> listener) {
        final LocationManager manager = (LocationManager) screenPage.getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                // Example: GPS fix at time 1000 and network fix at time 2000 picks the network
                // one; on equal times the earlier provider in the list wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null) {
                listener.onEvent(best);
                return;
            }
            String provider = null;
            for (String candidate : PROVIDERS) {
                if (manager.isProviderEnabled(candidate)) {
                    provider = candidate;
                    break;
                }
            }
            // With no provider enabled the answer is null at once, without waiting for the
            // timeout.
            if (provider == null) {
                listener.onEvent(null);
                return;
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            // A one-element array so both anonymous classes can read and set the same flag, since
            // captured locals must be final.
            final boolean[] answered = {false};
            final LocationListener update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (answered[0]) return;
                    answered[0] = true;
                    manager.removeUpdates(this);
                    listener.onEvent(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Zero time and distance ask for fixes as soon as they come; with the main looper, the
            // fix callback and the timeout run on the same thread as the flag checks.
            manager.requestLocationUpdates(provider, 0, 0, update, Looper.getMainLooper());
            // If no fix came within TIMEOUT_MS, the updates are removed and the listener gets
            // null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (answered[0]) return;
                    answered[0] = true;
                    manager.removeUpdates(update);
                    listener.onEvent(null);
                }
            }, TIMEOUT_MS);
        } catch (SecurityException e) {
            // Thrown by the location manager when the location permission is missing; the listener
            // is answered with null.
            listener.onEvent(null);
        }
    }
}
