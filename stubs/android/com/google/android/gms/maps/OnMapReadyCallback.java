/* Stand-in for the Google Maps Android API (Google Play services). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
