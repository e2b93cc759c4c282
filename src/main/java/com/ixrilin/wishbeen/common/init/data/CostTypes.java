/*
 * Wraps an array of cost-type entries and looks one up by its numeric "value" field with a linear
 * scan, returning the first match or null.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class CostTypes extends Define {
    private ArrayNode mNode;

    public CostTypes(JsonNode node) {
        mNode = (ArrayNode) node;
    }

    public JsonNode getCostType(int value) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodeCostType = mNode.get(i);
            if (nodeCostType.get("value").asInt() == value) {
                return nodeCostType;
            }
        }
        return null;
    }

    public String getCostTypeName(int value) {
        // An unknown value gives empty text. A match without "name" also gives empty text, because
        // path returns a missing node rather than null.
        if (getCostType(value) == null) {
            return "";
        }
        return getCostType(value).path("name").asText();
    }

    public ArrayNode get() {
        return mNode;
    }
}
