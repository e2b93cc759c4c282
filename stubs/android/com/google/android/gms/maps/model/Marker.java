/* Stand-in for the Google Maps Android API (Google Play services): a marker the map keeps. It is
 * drawn by nobody; its state is kept for the app to read. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private BitmapDescriptor mIcon;
    private float mZIndex;
    private boolean mVisible;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
        mZIndex = options.zIndex;
        mVisible = options.visible;
    }

    public LatLng getPosition() { return mPosition; }
    public void setPosition(LatLng position) { mPosition = position; }
    public String getTitle() { return mTitle; }
    public String getSnippet() { return mSnippet; }
    public void setIcon(BitmapDescriptor icon) { mIcon = icon; }
    public void setZIndex(float zIndex) { mZIndex = zIndex; }
    public boolean isVisible() { return mVisible; }
    public void setVisible(boolean visible) { mVisible = visible; }
    public void remove() { mMap.removeMarker(this); }
}
