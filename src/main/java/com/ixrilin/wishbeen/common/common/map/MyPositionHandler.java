/*
 * Tracks the device's position on a GoogleMap through one marker. start must run before
 * changeActionOfMyPosition, because both the mode switch and the polling use the marker and the
 * map. Once the permission is granted, update asks WishbeenLocationClient for a fix, moves the
 * marker there and posts itself again on a main-thread handler every three seconds. mIsStarted and
 * mType are checked both before a fetch and when its answer arrives, so stop or CANCEL also
 * silences a fetch already under way.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

/**
 * The user's position on a map. MY_POSITION shows it and brings the camera to it once,
 * MY_POSITION_WITH_DIRECTION keeps the camera on it as it moves, CANCEL hides it.
 */
public class MyPositionHandler {
    /**
     * Wait between one fix being shown and the next fetch being asked for.
     */
    private static final long UPDATE_INTERVAL_MS = 3000;

    public enum Type {
        MY_POSITION, MY_POSITION_WITH_DIRECTION, CANCEL
    }

    private final BaseActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;
    private Marker mMarker;
    /**
     * Starts as CANCEL, so nothing polls until a mode is chosen.
     */
    private Type mType = Type.CANCEL;
    /**
     * Set by start and cleared by stop; while it is false, update does nothing and late fixes are
     * dropped.
     */
    private boolean mIsStarted;

    public MyPositionHandler(BaseActivity activity) {
        mActivity = activity;
    }

    public void start(GoogleMap map, Marker marker) {
        mMap = map;
        mMarker = marker;
        // The marker gets its icon here but stays hidden until the first fix arrives.
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(WishBeenUtils.getBitmap(mActivity, R.drawable.ico_spot_point_00)));
        mMarker.setVisible(false);
        mIsStarted = true;
    }

    public void stop() {
        mIsStarted = false;
        // Passing null removes every pending poll this handler holds.
        mHandler.removeCallbacksAndMessages(null);
    }

    public Marker getMarker() {
        return mMarker;
    }

    public Type getPositionType() {
        return mType;
    }

    /**
     * Switches to type once the location permission is there; the listener is told when the switch
     * is made. Without the permission nothing changes.
     */
    public void changeActionOfMyPosition(final Type type, final DefaultEventListener<Void> listener) {
        // Drops any poll already scheduled, so the old mode stops before the new one is applied.
        mHandler.removeCallbacksAndMessages(null);
        if (type == Type.CANCEL) {
            mType = type;
            // CANCEL needs no permission, so it is applied at once and the listener is told
            // synchronously.
            mMarker.setVisible(false);
            listener.onEvent(null);
            return;
        }
        mActivity.permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isGranted) {
                // A denial leaves the mode, the marker and the listener untouched.
                if (!isGranted) return;
                mType = type;
                listener.onEvent(null);
                // isFirst is true here, so the first fix moves the camera in either mode.
                update(true);
            }
        });
    }

    private void update(final boolean isFirst) {
        if (!mIsStarted || mType == Type.CANCEL) return;
        WishbeenLocationClient.getLocation(mActivity, new DefaultEventListener<Location>() {
            @Override
            public void onEvent(Location location) {
                // Checked again because stop or CANCEL may have come while the fetch was pending;
                // a null fix also ends here, without posting the next poll.
                if (!mIsStarted || mType == Type.CANCEL || location == null) return;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMarker.setPosition(latLng);
                mMarker.setVisible(true);
                // In MY_POSITION only the first fix moves the camera; in
                // MY_POSITION_WITH_DIRECTION every fix does, one about every 3000 ms.
                if (isFirst || mType == Type.MY_POSITION_WITH_DIRECTION) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.MAP_ZOOME_LEVEL_DEFAULT));
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update(false);
                    }
                }, UPDATE_INTERVAL_MS);
            }
        });
    }
}
