package com.ixrilin.wishbeen;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 5 to 7: spots near the user, recommended content, and a region's community posts. */
public class BrowseTest extends AppTest {
    @Test
    public void nearbySightsComeSortedByDistanceFromTheHostsPosition() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(here);

        MainActivity main = startApp();
        tap(main, string(R.string.near_by) + " Sights");
        SpotListActivity list = next(main, SpotListActivity.class);
        assertShows(list, "Gyeongbokgung Palace", "N Seoul Tower", "1.46km");
        String screen = text(list);
        assertTrue(screen, screen.indexOf("Gyeongbokgung Palace") < screen.indexOf("N Seoul Tower"));
        assertTrue(screen, !screen.contains("Senso-ji"));
    }

    @Test
    public void withoutThePermissionTheSightsOfTheRegionOpen() {
        MainActivity main = startApp();
        tap(main, string(R.string.near_by) + " Sights");
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(string(R.string.message_072)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        SpotListActivity list = next(main, SpotListActivity.class);
        assertShows(list, "Gyeongbokgung Palace", "Senso-ji", "Louvre Museum");
    }
}
