/* Stand-in for the Google Maps Android API (Google Play services): a path the map keeps. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final List<LatLng> mPoints;
    private final int mColor;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.points);
        mColor = options.color;
    }

    public List<LatLng> getPoints() { return mPoints; }
    public int getColor() { return mColor; }
    public void remove() { mMap.removePolyline(this); }
}
