/*
 * Wraps the tour-theme array. getAllThemes, getSelectableThemes and get all return the same node,
 * with no filtering between them.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class TourThemes extends Define {

    private ArrayNode mNode;

    public TourThemes(JsonNode node) {
        mNode = (ArrayNode) node;
    }

    public ArrayNode getAllThemes() {
        return mNode;
    }

    public JsonNode getSelectableThemes() {
        return mNode;
    }

    public ArrayNode get() {
        return mNode;
    }
}
