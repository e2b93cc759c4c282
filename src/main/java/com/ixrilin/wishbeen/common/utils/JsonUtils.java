/*
 * Makes empty Jackson object and array nodes, and parses JSON text into a tree with one shared
 * ObjectMapper.
 */
package com.ixrilin.wishbeen.common.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ArrayNode createArrayNode() {
        return new ArrayNode(JsonNodeFactory.instance);
    }

    public static ObjectNode createObjectNode() {
        return new ObjectNode(JsonNodeFactory.instance);
    }

    /**
     * An empty or blank text gives null, as a file that does not exist yet does.
     */
    public static JsonNode stringToJsonNode(String text) {
        // Null or whitespace-only text never reaches the parser.
        if (text == null || text.trim().isEmpty()) return null;
        try {
            JsonNode node = MAPPER.readTree(text);
            // readTree can return null or a missing node for content without a value. Both become
            // null here.
            return node == null || node.isMissingNode() ? null : node;
        } catch (IOException e) {
            // Malformed JSON throws, wrapped as unchecked, so callers get an exception rather than
            // null.
            throw new RuntimeException(e);
        }
    }
}
