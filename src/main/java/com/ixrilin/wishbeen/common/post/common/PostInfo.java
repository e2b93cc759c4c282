/*
 * Wraps one post object from the server and reads its fields by JSON path, falling back to a
 * default when a field is missing. The only writes are the like count and like flag in setLike,
 * made in place on the wrapped node. Most accessors use Jackson's path(), which yields a missing
 * node instead of null, so chains such as author.profileImg.original.src never throw on absent
 * fields. The get()-based accessors return null when the field is absent or is not an array. The
 * optional EventInfo is only carried alongside, fixed at construction.
 */
package com.ixrilin.wishbeen.common.post.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * A post ("note") of the server, and the plan event it was written at, when there is one.
 */
public class PostInfo {
    /**
     * Held by reference, not copied, so setLike also changes the node the caller passed in.
     */
    public ObjectNode mPostNode;
    private EventInfo mEventInfo;

    public PostInfo(JsonNode postNode) {
        // postNode must be a JSON object; any other node type makes this cast throw
        // ClassCastException.
        mPostNode = (ObjectNode) postNode;
    }

    public PostInfo(JsonNode postNode, EventInfo eventInfo) {
        this(postNode);
        mEventInfo = eventInfo;
    }

    public EventInfo getEventInfo() {
        return mEventInfo;
    }

    public String getPostId() {
        // A missing _id gives "", since asText on a missing node is empty.
        return mPostNode.path("_id").asText();
    }

    public int getPostType() {
        // Yields -1 when type is absent or cannot be read as a number, so callers can tell "no
        // type" from type 0.
        return mPostNode.path("type").asInt(-1);
    }

    public String getPostTitle() {
        return mPostNode.path("title").asText("");
    }

    public ArrayNode getContents() {
        JsonNode contents = mPostNode.get("content");
        // instanceof is false for null, so both an absent field and a non-array value give null;
        // callers must check for null before iterating.
        return contents instanceof ArrayNode ? (ArrayNode) contents : null;
    }

    public ArrayNode getCosts() {
        JsonNode costs = mPostNode.get("costs");
        return costs instanceof ArrayNode ? (ArrayNode) costs : null;
    }

    public ArrayNode getTags() {
        JsonNode tags = mPostNode.get("tags");
        return tags instanceof ArrayNode ? (ArrayNode) tags : null;
    }

    public String getAuthorId() {
        return mPostNode.path("author").path("_id").asText();
    }

    public String getAuthorNickName() {
        return mPostNode.path("author").path("nickname").asText();
    }

    /**
     * The address of the author's profile image, or "" when the author has none.
     */
    public String getAuthorThumbnail() {
        return mPostNode.path("author").path("profileImg").path("original").path("src").asText("");
    }

    public String getCreatedAt() {
        // The raw createdAt text is reformatted by Utils with a year.month.day pattern.
        return Utils.getDataFormat(mPostNode.path("createdAt").asText(), "yyyy.MM.dd");
    }

    public int getCommentCount() {
        // A missing count reads as 0.
        return mPostNode.path("commentCount").asInt();
    }

    public int getLikeCount() {
        return mPostNode.path("likeCount").asInt();
    }

    public boolean isAlreadyLike() {
        return mPostNode.path("isAlreadyLike").asBoolean();
    }

    /**
     * Writes both fields in place, so later getLikeCount and isAlreadyLike calls on this object
     * return the new values.
     */
    public void setLike(int likeCount, boolean isLike) {
        mPostNode.put("likeCount", likeCount);
        mPostNode.put("isAlreadyLike", isLike);
    }

    public JsonNode getCommerceNode() {
        return mPostNode.get("commerce");
    }

    public String getCampaignId() {
        return mPostNode.path("cpId").asText("");
    }

    public String getPlanId() {
        // "" when the post was not written at a plan; the spot accessors below behave the same
        // way.
        return mPostNode.path("wroteAtPlan").path("_id").asText("");
    }

    public String getPlanName() {
        return mPostNode.path("wroteAtPlan").path("name").asText("");
    }

    public String getSpotId() {
        return mPostNode.path("wroteAtSpot").path("_id").asText("");
    }

    public String getSpotName() {
        return mPostNode.path("wroteAtSpot").path("name").asText("");
    }

    public boolean isNoAd() {
        return mPostNode.path("noAd").asBoolean();
    }
}
