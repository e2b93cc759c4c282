/* Stand-in for the Google Maps Android API (Google Play services): a camera move. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Where the camera ends up from current on a map of width by height pixels.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            double lngSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
            double latSpan = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
            // A view not yet laid out gets w and h of 1 here; the library throws when applying
            // bounds before layout.
            int w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
            double zoomW = Math.log(w * 360.0 / (256.0 * lngSpan)) / Math.log(2);
            double zoomH = Math.log(h * 180.0 / (256.0 * latSpan)) / Math.log(2);
            float z = (float) Math.max(2, Math.min(21, Math.min(zoomW, zoomH)));
            return new CameraPosition(bounds.getCenter(), z);
        }
        return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
