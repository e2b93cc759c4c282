package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.post.common.PostInfo;

import java.util.ArrayList;

/**
 * One event of a plan's day: a spot, or the transport between two spots. The subclasses read
 * what their kind of event holds; the time is the event's half-hour slot of the day.
 */
public class EventInfo implements Comparable<EventInfo> {
    protected JsonNode mEventNode;
    protected JsonNode mPostNode;
    protected JsonNode nodeImage;
    protected int mDay;
    protected int time;
    protected int mDuration;
    protected String memo = "";
    protected String id;
    protected String spotName;
    protected String categoryName;
    protected String shortDesc;
    protected int spotType;
    protected int cost;
    protected int mLikeCount;
    protected int mTotalPostCount;
    protected int mUserPostCount;
    protected int mWishCount;
    protected int mBeenCount;
    protected int mPopularity;
    protected String startLoc;
    protected String endLoc;
    protected ArrayList<String> transIconPathList;
    protected ArrayList<String> transLocalIconPathList;
    protected final PlanInfo mPlanInfo;
    private ArrayList<PostInfo> mPostInfoList;

    public EventInfo(JsonNode eventNode, int day, boolean isTrans, PlanInfo planInfo) {
        mEventNode = eventNode;
        mDay = day;
        mPlanInfo = planInfo;
        time = eventNode.path("time").asInt();
        mDuration = eventNode.path("duration").asInt(1);
        memo = eventNode.path("description").asText("");
        if (isTrans) {
            setGoogleTransInfo(eventNode);
        } else {
            setNodeSpotInfo(eventNode);
        }
    }

    public void setNodeSpotInfo(JsonNode eventNode) {
    }

    public void setGoogleTransInfo(JsonNode eventNode) {
    }

    /**
     * Earlier slots first; events of the same slot keep their order.
     */
    @Override
    public int compareTo(EventInfo other) {
        return Integer.compare(time, other.time);
    }

    /**
     * The country code of the spot, or "" for an event that has none.
     */
    public String getCountry() {
        return mEventNode.path("location").path("cc").asText("");
    }

    public int getDay() {
        return mDay;
    }

    public int getDuration() {
        return mDuration;
    }

    public JsonNode getEventNode() {
        return mEventNode;
    }

    public ArrayList<String> getIconPathList() {
        return transIconPathList;
    }

    public ArrayList<String> getLocalIconPathList() {
        return transLocalIconPathList;
    }

    public String getId() {
        return id;
    }

    /**
     * The route of a transport event as the route screen reads it.
     */
    public JsonNode getJsonRoute() {
        return mEventNode;
    }

    /**
     * The spot's position, from its [longitude, latitude] coordinates; null for an event without.
     */
    public LatLng getLocation() {
        JsonNode coordinates = mEventNode.path("location").path("loc").path("coordinates");
        if (coordinates.size() < 2) return null;
        return new LatLng(coordinates.get(1).asDouble(), coordinates.get(0).asDouble());
    }

    /**
     * The posts written at this event, each knowing its event.
     */
    public ArrayList<PostInfo> getPostInfoList() {
        if (mPostInfoList == null && mPostNode != null && mPostNode.size() > 0) {
            mPostInfoList = new ArrayList<>();
            for (JsonNode post : mPostNode) {
                if (post instanceof ObjectNode) mPostInfoList.add(new PostInfo(post, this));
            }
        }
        return mPostInfoList;
    }

    /**
     * The spot's one-line description, or the event's own description for an event without one.
     */
    public String getShortDesc() {
        return shortDesc != null && !shortDesc.isEmpty() ? shortDesc : memo;
    }

    public CharSequence getSpotName() {
        return spotName;
    }

    public int getSpotType() {
        return spotType;
    }

    public int getTime() {
        return time;
    }

    public ArrayList<String> getTransMemoList() {
        return null;
    }

    public JsonNode getTransNode() {
        return null;
    }

    public ArrayList<Integer> getTransTypeList() {
        return null;
    }

    public int getUserPostCount() {
        return mUserPostCount;
    }
}
