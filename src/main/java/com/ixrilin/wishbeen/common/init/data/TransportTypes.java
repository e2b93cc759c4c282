/*
 * Holds the transport-type array as given and returns it through get, with no lookup of its own.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class TransportTypes extends Define {
    private ArrayNode mNode;

    public TransportTypes(JsonNode node) {
        mNode = (ArrayNode) node;
    }

    public ArrayNode get() {
        return mNode;
    }
}
