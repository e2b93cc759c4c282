/*
 * Turns a plan's events, or a list of spots, into markers, paths and a camera view on a Google
 * map. setEvents or setSpots fills mNodeEvents and mPathInfos. After setMap, showMarkers adds one
 * marker per node in the same order, so mMarkers.get(i) and mNodeEvents.get(i) describe the same
 * spot, and the marker's snippet holds i. showPaths then draws the paths. Icons are rebuilt
 * through that shared index, so clearMarkers must come before showing a new set. The camera
 * methods frame whichever markers are shown.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the spots of a plan or of a search on a map: a marker per spot, the paths between a day's
 * spots, and a camera that frames them. Marker i shows spot i of the nodes it was given; its
 * snippet holds i.
 */
public class MapHelper {
    public static final String TYPE_MARKER_IMAGE = "image";
    public static final String TYPE_MARKER_NUMBER = "number";
    /**
     * Icon size factor for a highlighted marker.
     */
    private static final float SCALE_BIG = 1.5f;
    /**
     * Margin around the framed bounds, passed through getPixelFormDp.
     */
    private static final int CAMERA_PADDING_DP = 48;

    public interface CameraUpdateListener {
        void onCameraUpdateFinished();
    }

    public static class MarkerInfo {
        public int category;
        public LatLng latLng;
    }

    public static class PathInfo {
        /**
         * Only one of the two is filled: the encoded route of a transport event, or the two points
         * of a straight line.
         */
        public String encodedLatLng;
        public List<LatLng> listLatLng;
    }

    private final BaseActivity mActivity;
    private GoogleMap mMap;
    private boolean mIsSmallMarker;
    private ArrayNode mNodeEvents = JsonUtils.createArrayNode();
    private List<PathInfo> mPathInfos = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    /**
     * Set by showMarkers and read each time an icon is redrawn.
     */
    private String mMarkerType = TYPE_MARKER_IMAGE;

    public MapHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * isSmallMarker draws the markers at a smaller size, for a map that only hints at the spots
     * around.
     */
    public void setMap(GoogleMap map, boolean isSmallMarker) {
        mMap = map;
        mIsSmallMarker = isSmallMarker;
    }

    // ------------------------------------------------------------ the spots

    /**
     * The events of the plan's days that stand at a place, in order: the spot of a spot event (with
     * the event's type), or the event itself for the user's own spot.
     */
    public static ArrayNode filteringEventNode(ArrayNode nodeEvents, boolean isExtractSpot) {
        ArrayNode result = JsonUtils.createArrayNode();
        for (JsonNode event : nodeEvents) {
            String type = event.path("type").asText();
            if (!type.equals("spot") && !type.equals("my-spot")) continue;
            // With isExtractSpot the nested spot object goes into the result, while the location
            // check below still reads the whole event.
            JsonNode node = isExtractSpot && event.has("spot") ? event.get("spot") : event;
            if (locationOf(event) == null) continue;
            // A nested spot without a location is given the event's location. This changes the
            // object inside the given tree, not a copy.
            if (node.path("location").isMissingNode() && node instanceof ObjectNode) {
                ((ObjectNode) node).set("location", event.path("location"));
            }
            result.add(node);
        }
        return result;
    }

    private static JsonNode locationOf(JsonNode node) {
        // The nested spot is checked first; the node's own location is used when the spot has
        // fewer than two coordinates. For example, an empty spot inside an event at [127.0, 37.5]
        // gives the event's location. The result is null when neither has two coordinates.
        JsonNode location = node.has("spot") ? node.get("spot").path("location") : node.path("location");
        if (location.path("loc").path("coordinates").size() < 2) location = node.path("location");
        return location.path("loc").path("coordinates").size() < 2 ? null : location;
    }

    /**
     * The position of a spot or an event from its [longitude, latitude] coordinates.
     */
    public static LatLng convertLatLng(ObjectNode node) {
        JsonNode location = locationOf(node);
        if (location == null) return null;
        // Coordinates are stored longitude first, so [127.0, 37.5] becomes latitude 37.5,
        // longitude 127.0.
        JsonNode coordinates = location.get("loc").get("coordinates");
        return new LatLng(coordinates.get(1).asDouble(), coordinates.get(0).asDouble());
    }

    private static int categoryOf(JsonNode node) {
        JsonNode spot = node.has("spot") ? node.get("spot") : node;
        // The user's own spots, like spots without cat1, use the last category.
        if (node.path("type").asText().equals("my-spot")) return Constants.RES_SPOT_CATEGORYS.length - 1;
        int category = spot.path("cat1").asInt(Constants.RES_SPOT_CATEGORYS.length - 1);
        // Clamped so it can index RES_SPOT_CATEGORYS: with 10 entries, 12 becomes 9 and -1 becomes
        // 0.
        return Math.max(0, Math.min(category, Constants.RES_SPOT_CATEGORYS.length - 1));
    }

    /**
     * A marker for every event of the list that stands at a place; day 0 takes the events of every
     * day, another day only the events of that day.
     */
    public static List<MarkerInfo> getMarkerInfoList(JsonNode nodeEvents, int day) {
        List<MarkerInfo> list = new ArrayList<>();
        for (JsonNode event : nodeEvents) {
            // An event without a day passes for any day, because asInt falls back to the day asked
            // for.
            if (event == null || (day > 0 && event.path("day").asInt(day) != day)) continue;
            String type = event.path("type").asText();
            if (!type.equals("spot") && !type.equals("my-spot")) continue;
            LatLng latLng = event instanceof ObjectNode ? convertLatLng((ObjectNode) event) : null;
            if (latLng == null) continue;
            MarkerInfo info = new MarkerInfo();
            info.category = categoryOf(event);
            info.latLng = latLng;
            list.add(info);
        }
        return list;
    }

    /**
     * The paths between the events of the list: the route of a transport event when it has one
     * (unless isSimple), otherwise a straight line between two places that follow each other.
     */
    public static List<PathInfo> getPathInfoList(JsonNode nodeEvents, boolean isSimple) {
        List<PathInfo> list = new ArrayList<>();
        LatLng previous = null;
        // Set after a drawn route, so the straight line between the places on either side of it is
        // skipped; cleared at the next place.
        boolean routed = false;
        for (JsonNode event : nodeEvents) {
            if (event == null) continue;
            // Transport events never become previous. With isSimple, or without encoded points,
            // they add nothing, and the places around them are joined by a straight line.
            if (event.path("type").asText().equals("google-transportation")) {
                String points = event.path("overview_polyline").path("points").asText("");
                if (!isSimple && !points.isEmpty()) {
                    PathInfo info = new PathInfo();
                    info.encodedLatLng = points;
                    list.add(info);
                    routed = true;
                }
                continue;
            }
            LatLng latLng = event instanceof ObjectNode ? convertLatLng((ObjectNode) event) : null;
            if (latLng == null) continue;
            // For example, A, then a transport with points, then B gives one route and no A–B
            // line; A, B, C gives the lines A–B and B–C.
            if (previous != null && !routed) {
                PathInfo info = new PathInfo();
                info.listLatLng = new ArrayList<>();
                info.listLatLng.add(previous);
                info.listLatLng.add(latLng);
                list.add(info);
            }
            previous = latLng;
            routed = false;
        }
        return list;
    }

    /**
     * The plan's events; day 0 takes every day's. isSimple draws straight paths only.
     */
    public void setEvents(ArrayNode nodeEvents, int day, boolean isSimple) {
        ArrayNode events = JsonUtils.createArrayNode();
        for (JsonNode event : nodeEvents) {
            // Uses the same day rule as getMarkerInfoList, so events without a day are kept.
            if (day <= 0 || event.path("day").asInt(day) == day) events.add(event);
        }
        // Markers come only from the spot events; paths come from every kept event, transports
        // included.
        mNodeEvents = filteringEventNode(events, true);
        mPathInfos = getPathInfoList(events, isSimple);
    }

    /**
     * Drops spots without two coordinates; a list of spots draws no paths.
     */
    public void setSpots(ArrayNode nodeSpots) {
        mNodeEvents = JsonUtils.createArrayNode();
        for (JsonNode spot : nodeSpots) {
            if (locationOf(spot) != null) mNodeEvents.add(spot);
        }
        mPathInfos = new ArrayList<>();
    }

    public JsonNode getNodeEvent(int index) {
        // Takes the index stored in a marker's snippet.
        return mNodeEvents.get(index);
    }

    // ------------------------------------------------------------ markers and paths

    public void clearMarkers() {
        // Removes the markers and lines from the map as well as from the lists.
        for (Marker marker : mMarkers) marker.remove();
        mMarkers.clear();
        for (Polyline polyline : mPolylines) polyline.remove();
        mPolylines.clear();
    }

    public void showMarkers(String markerType) {
        mMarkerType = markerType;
        // Requires setMap first; each node is cast to ObjectNode to read its position.
        for (int i = 0; i < mNodeEvents.size(); i++) {
            JsonNode node = mNodeEvents.get(i);
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(convertLatLng((ObjectNode) node))
                    .title(node.path("name").asText())
                    .snippet(String.valueOf(i))
                    .anchor(0.5f, 0.5f));
            mMarkers.add(marker);
            // Must come after the marker joins mMarkers, because setMarkerIcon finds the marker's
            // node by its index in that list.
            setMarkerSmall(marker);
        }
    }

    public void showPaths() {
        for (PathInfo path : mPathInfos) {
            List<LatLng> points = path.listLatLng != null ? path.listLatLng : decodePolyline(path.encodedLatLng);
            // Straight lines are black and routes blue, both with a width of getPixelFormDp of 3.
            mPolylines.add(mMap.addPolyline(new PolylineOptions().addAll(points)
                    .color(path.listLatLng != null ? 0xFF000000 : 0xFF1E88E5).width(Utils.getPixelFormDp(mActivity, 3))));
        }
    }

    /**
     * The points of a path in the encoded polyline format of the maps services.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        // Each point is two signed deltas from the previous point, latitude then longitude, in
        // hundred-thousandths of a degree.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 carries five bits, lowest first, and bit 0x20 means
                    // more follow. The loop also stops at the end of the string.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                // The lowest bit carries the sign: an even value halves, an odd one becomes the
                // complement of its half. For example, "A?" reads 2 then 0, giving deltas of 1 and
                // 0 and the point (0.00001, 0).
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public Marker getMarker(int index) {
        // Returns null for an index outside the shown markers.
        return index >= 0 && index < mMarkers.size() ? mMarkers.get(index) : null;
    }

    public void setMarkerBig(Marker marker) {
        setMarkerIcon(marker, SCALE_BIG);
    }

    public void setMarkerSmall(Marker marker) {
        setMarkerIcon(marker, 1f);
    }

    private void setMarkerIcon(Marker marker, float scale) {
        int index = mMarkers.indexOf(marker);
        if (index < 0) return;
        // The base size is getPixelFormDp of 28, or of 20 for small markers, times the scale.
        int size = (int) (Utils.getPixelFormDp(mActivity, mIsSmallMarker ? 20 : 28) * scale);
        Bitmap bitmap;
        // Number markers are drawn here as a circle in the category's colour, with the marker's
        // 1-based position in white.
        if (TYPE_MARKER_NUMBER.equals(mMarkerType)) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Constants.RES_SPOT_CATEGORYS[categoryOf(mNodeEvents.get(index))][2]);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // With the text at half the size, a baseline at 68% of the height roughly centres the
            // digits vertically.
            canvas.drawText(String.valueOf(index + 1), size / 2f, size * 0.68f, paint);
        } else {
            // Image markers scale the category's icon to the computed size.
            Bitmap icon = WishBeenUtils.getBitmap(mActivity, Constants.RES_SPOT_CATEGORYS[categoryOf(mNodeEvents.get(index))][0]);
            bitmap = Bitmap.createScaledBitmap(icon, size, size, true);
        }
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Later markers are drawn over earlier ones.
     */
    public void setMarkerOrder() {
        for (int i = 0; i < mMarkers.size(); i++) mMarkers.get(i).setZIndex(i);
    }

    public void setMarkerFront(Marker marker) {
        // One above the highest z-index setMarkerOrder assigns, which is size minus 1.
        if (marker != null) marker.setZIndex(mMarkers.size() + 1);
    }

    // ------------------------------------------------------------ camera

    private CameraUpdate cameraUpdate() {
        // Returns null when there is nothing to frame; callers then only reveal the layout.
        if (mMarkers.isEmpty()) return null;
        if (mMarkers.size() == 1) {
            // A single point has no span to fit, so it is centred at the default zoom.
            return CameraUpdateFactory.newLatLngZoom(mMarkers.get(0).getPosition(), Constants.MAP_ZOOME_LEVEL_DEFAULT);
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Marker marker : mMarkers) bounds.include(marker.getPosition());
        // Otherwise the bounds of every marker are fitted with a margin.
        return CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.getPixelFormDp(mActivity, CAMERA_PADDING_DP));
    }

    /**
     * Frames every marker at once, then shows the layout of the map.
     */
    public void moveCamera(ViewGroup layoutMap) {
        CameraUpdate update = cameraUpdate();
        if (update != null) mMap.moveCamera(update);
        if (layoutMap != null) layoutMap.setVisibility(View.VISIBLE);
    }

    public void animateCamera(ViewGroup layoutMap) {
        animateCamera(layoutMap, null);
    }

    /**
     * Frames every marker with an animation; the layout shows and the listener is told when the
     * camera has arrived.
     */
    public void animateCamera(final ViewGroup layoutMap, final CameraUpdateListener listener) {
        CameraUpdate update = cameraUpdate();
        if (update == null) {
            if (layoutMap != null) layoutMap.setVisibility(View.VISIBLE);
            if (listener != null) listener.onCameraUpdateFinished();
            return;
        }
        mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (layoutMap != null) layoutMap.setVisibility(View.VISIBLE);
                if (listener != null) listener.onCameraUpdateFinished();
            }

            @Override
            public void onCancel() {
                // An interrupted animation still reveals the layout and notifies the listener, so
                // callers are never left waiting.
                onFinish();
            }
        });
    }
}
