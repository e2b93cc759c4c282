/*
 * Wraps a two-level category tree. Each top-level entry carries "_id", "name" and a "category2"
 * array of entries with their own "_id" and "name". Lookups match ids by string equality with
 * linear scans and return empty text or null when nothing matches. getNodeCategories1 builds a
 * flattened copy of the top level.
 */
package com.ixrilin.wishbeen.common.init.data;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SpotCategories extends Define {
    private ArrayNode mNode;

    public SpotCategories(JsonNode node) {
        mNode = (ArrayNode) node;
    }

    public String getCategory1Name(String category1Id) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodeCategory1 = mNode.get(i);
            if (nodeCategory1.get("_id").asText().equals(category1Id)) {
                return nodeCategory1.get("name").asText();
            }
        }
        return "";
    }

    /**
     * If the first-level id matches but the second-level id is not found there, the outer scan
     * goes on, so a later entry with the same first-level id can still match. When nothing
     * matches, the result is empty text.
     */
    public String getCategory2Name(String category1Id, String category2Id) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodeCategory1 = mNode.get(i);
            if (nodeCategory1.get("_id").asText().equals(category1Id)) {
                JsonNode nodeCategory2 = nodeCategory1.get("category2");

                for (int i2 = 0; i2 < nodeCategory2.size(); i2++) {
                    JsonNode nodeCategory2_2 = nodeCategory2.get(i2);
                    if (nodeCategory2_2.get("_id").asText().equals(category2Id)) {
                        return nodeCategory2_2.get("name").asText();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Builds new objects holding only "_id" and "name". The result leaves out the "category2"
     * arrays, and editing it leaves mNode untouched.
     */
    public ArrayNode getNodeCategories1() {
        ArrayNode nodeCategories1 = JsonUtils.createArrayNode();

        for (int i = 0; i < mNode.size(); i++) {
            ObjectNode nodeCategory1 = JsonUtils.createObjectNode();
            nodeCategory1.put("_id", mNode.get(i).get("_id").asText());
            nodeCategory1.put("name", mNode.get(i).get("name").asText());
            nodeCategories1.add(nodeCategory1);
        }
        return nodeCategories1;
    }

    /**
     * Returns the live entry, including its "category2" array, or null when the id is unknown.
     */
    public ObjectNode getNodeCategory1(String category1Id) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("_id").asText().equals(category1Id)) {
                return (ObjectNode) node;
            }
        }

        return null;
    }

    public ArrayNode get() {
        return mNode;
    }
}
