/*
 * Wraps an object keyed by country code and maps a code to its name text. An absent code gives
 * empty text, because path returns a missing node instead of null.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Countries extends Define {
    private ObjectNode mNode;

    public Countries(JsonNode node) {
        mNode = (ObjectNode) node;
    }

    public String getCountryName(String countryCode) {
        return mNode.path(countryCode).asText();
    }

    public ObjectNode get() {
        return mNode;
    }
}
