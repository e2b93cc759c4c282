/*
 * Holds the default-image object as given and returns it unchanged through get.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DefaultImages extends Define {
    private ObjectNode mNode;

    public DefaultImages(JsonNode node) {
        mNode = (ObjectNode) node;
    }

    public ObjectNode get() {
        return mNode;
    }
}
