/*
 * Shows a plan's spots or a list of spots on a map, with the data either passed as a JSON string
 * in the intent or fetched as plan detail from the server. Fetched data goes through parseData,
 * which flattens the per-day events into one list of spot items and keeps only complete spot
 * events. The map view is added only after data is ready, and when its map loads the screen's Type
 * decides how the data is drawn.
 */
package com.ixrilin.wishbeen.common.common.map;


import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.UUID;

public class MapActivity extends BaseActivity {

    /**
     * Chosen by the screen_type extra; PLAN draws day 0, SPOT draws spot markers and TRANSIT draws
     * from the idx extra.
     */
    public static enum Type {
        PLAN,
        SPOT,
        TRANSIT
    }

    private Type type;
    private int startIdx;
    /**
     * Either the intent's JSON array as given or the flattened spot items built by parseData.
     */
    private ArrayNode nodeEvents;


    private Requester.OnRequestFinishListener mRequestFinishListener = new Requester.OnRequestFinishListener() {
        @Override
        public void onSuccess(Response response) {
            parseData(response.nodeData);
        }
    };

    /**
     * The events field is read as an array of days, each an array of events. For example, days
     * [[spot A, non-spot event], [spot B]] give the list [A, B].
     */
    private void parseData(JsonNode nodeResult) {
        JsonNode nodeEvents = nodeResult.get("events");

        // 데이터 정리
        ArrayNode nodeSpots = JsonUtils.createArrayNode();
        for (JsonNode nodeDayEvents : nodeEvents) {
            for (JsonNode nodeEvent : nodeDayEvents) {

                String eventType = nodeEvent.get("type").asText();
                if (eventType.equals("spot")) {
                    JsonNode nodeSpot = nodeEvent.get("spot");

                    // A spot missing any of these fields is dropped, so the copies below never
                    // hold nulls for them.
                    if (nodeSpot == null
                            || nodeSpot.get("_id") == null
                            || nodeSpot.get("name") == null
                            || nodeSpot.get("location") == null
                            || nodeSpot.get("spotImages") == null
                            || nodeSpot.get("city") == null
                            || nodeSpot.get("popularity") == null) {
                        continue;
                    }

                    ObjectNode nodeEventItem = JsonUtils.createObjectNode();
                    nodeEventItem.put("_id", nodeSpot.get("_id"));
                    nodeEventItem.put("name", nodeSpot.get("name"));
                    nodeEventItem.put("location", nodeSpot.get("location"));
                    nodeEventItem.put("spotImages", nodeSpot.get("spotImages"));
                    // The event's type is stored, which is spot here; the map view therefore opens
                    // these items by spotId, not as my-spots.
                    nodeEventItem.put("type", nodeEvent.get("type"));
                    nodeEventItem.put("city", nodeSpot.get("city"));
                    nodeEventItem.put("popularity", nodeSpot.get("popularity"));
                    // Missing optional fields get defaults: noteCount 0, cat1 99, costs 0, and an
                    // empty string for shortDesc and description.
                    nodeEventItem.put("noteCount", nodeSpot.path("noteCount").asInt(0));
                    nodeEventItem.put("shortDesc", nodeSpot.path("shortDesc").asText());
                    nodeEventItem.put("cat1", nodeSpot.path("cat1").asInt(99));
                    nodeEventItem.put("description", nodeSpot.path("description").asText());
                    nodeEventItem.put("costs", nodeSpot.path("costs").asInt(0));

                    nodeSpots.add(nodeEventItem);
                }
            }
        }

        // The field is replaced only after the whole loop, then the loading view is hidden before
        // the map view is built.
        this.nodeEvents = nodeSpots;

        hideLoadingView();
        setMapView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String jsonEvents = intent.getStringExtra("jsonEvents");
        // Defaults to -1 when the caller gives no idx.
        startIdx = intent.getIntExtra("idx", -1);
        type = (Type) getIntent().getSerializableExtra("screen_type");

        // The content view must be set first because setMapView looks up layout_view_holder in it.
        setContentView(R.layout.wrapper_default);

        if(jsonEvents != null) {
            // Intent JSON must be an array; it is used as given without the filtering parseData
            // applies.
            this.nodeEvents = (ArrayNode) JsonUtils.stringToJsonNode(jsonEvents);
            setMapView();
        } else{
            requestData(intent.getStringExtra("_id"));
        }

    }


    /**
     * Shows the loading view; the result reaches parseData through mRequestFinishListener.
     */
    public void requestData(String _id) {
        showLoadingView();

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.Detail.PARAM_ID, _id);

        PlanRequester.Detail requester = new PlanRequester.Detail(this, params);
        requester.req(mRequestFinishListener);
    }

    /**
     * Each call adds a new MapView; each path through onCreate calls it once.
     */
    private void setMapView() {
        ViewGroup layoutView = (ViewGroup) findViewById(R.id.layout_view_holder);

        MapView mapView = new MapView(this);
        layoutView.addView(mapView);
    }


    /**
     * An inner class, so onMapLoaded reads the activity's type, nodeEvents and startIdx directly.
     */
    public class MapView extends BaseMapView {
        public MapView(Context context) {
            super(context);
            findViewById(R.id.layout_extra_functions).setVisibility(GONE);
            // A nearby tap opens the spot map search around that point, with 100 passed as the
            // second setLatLng argument.
            mSpotInfoPagerAdapter.setOnNearbyBtnClickListener(new DefaultEventListener<LatLng>() {
                @Override
                public void onEvent(LatLng latLng) {
                    SpotParam param = new SpotParam();
                    param.setLatLng(latLng, 100);
                    Intent intent = new Intent(MapActivity.this, SpotMapActivity.class);
                    intent.putExtra("param", param);
                    MapActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public void onMapLoaded() {
            switch (type) {
                case PLAN:
                    setNodeEvents(nodeEvents, 0);
                    break;
                case SPOT:
                    setNodeSpots(nodeEvents);
                    break;
                case TRANSIT:
                    setNodeEvents(nodeEvents, startIdx);
                    break;
            }
        }
    }

}
