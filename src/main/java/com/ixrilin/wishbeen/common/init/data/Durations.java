/*
 * Holds the durations array as given and returns it through get, with no lookup of its own.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class Durations extends Define {
    private ArrayNode mNode;

    public Durations(JsonNode node) {
        mNode = (ArrayNode) node;
    }

    public ArrayNode get() {
        return mNode;
    }
}
