/*
 * Wraps an array of tag groups, each with a numeric "type" and a "text" array, and returns the
 * text array for a requested type.
 */
package com.ixrilin.wishbeen.common.init.data;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class PostTags extends Define {

    private ArrayNode mNode;

    public PostTags(JsonNode node) {
        // A node that is not an array fails the cast and is replaced by an empty array.
        try {
            mNode = (ArrayNode) node;
        } catch (Exception e) {
            mNode = JsonUtils.createArrayNode();
        }
    }

    public ArrayNode getPostTagsInType(int type) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodePostTags = mNode.get(i);
            if (nodePostTags.get("type").asInt() == type) {
                // Returns the array held inside mNode, not a copy, so changes to it alter the
                // shared data.
                ArrayNode nodeResult = (ArrayNode) nodePostTags.get("text");
                return nodeResult;
            }
        }
        return JsonUtils.createArrayNode();  // 발견 하지 못한 경우.
    }

    public ArrayNode get() {
        return mNode;
    }
}
