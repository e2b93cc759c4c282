package com.ixrilin.wishbeen.common.utils;

import java.io.Serializable;

/**
 * A position that can travel in an intent's extras, unlike the maps' own one.
 */
public class LatLng implements Serializable, Cloneable {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public LatLng clone() {
        return new LatLng(latitude, longitude);
    }
}
