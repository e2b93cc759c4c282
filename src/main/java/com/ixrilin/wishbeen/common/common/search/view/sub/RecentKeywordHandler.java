/*
 * Keeps a most-recent-first list of search keywords as a JSON array in an internal-storage file,
 * each entry an object holding KEYWORD, TITLE and a DATE_TIME in epoch milliseconds. Every call
 * that changes the list reads the whole file through getNodeKeywords, edits the array in memory
 * and writes it back in full. Callers therefore pass the same file path to read and write one
 * list.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.IOException;
import java.util.Calendar;

public class RecentKeywordHandler {

    public final static String KEYWORD = "KEYWORD";
    public final static String TITLE = "TITLE";
    public final static String DATE_TIME = "DATE_TIME";

    /**
     * Adds with no size limit, since -1 turns trimming off.
     */
    public static void addKeyword(String filePath, String nodeId, String title) {
        addKeyword(filePath, nodeId, title, -1);
    }

    /**
     * A read failure leaves the text empty. When parsing yields null, a new empty array is
     * returned, so callers always get an array rather than null.
     */
    public static ArrayNode getNodeKeywords(String filePath) {
        String strData = "";
        try {
            strData = WishBeenUtils.readFromInternalStorage(filePath);
        } catch (IOException e) {
        }
        ArrayNode nodeKeyword = (ArrayNode) JsonUtils.stringToJsonNode(strData);
        return null != nodeKeyword ? nodeKeyword : JsonUtils.createArrayNode();

    }

    /**
     * index counts from the newest entry, which is the order the list is stored and shown in.
     */
    public static void remove(String filePath, int index) {
        ArrayNode nodeData = getNodeKeywords(filePath);
        nodeData.remove(index);
        WishBeenUtils.writeInInternalStorage(filePath, nodeData.toString());
    }

    public static void removeAll(String filePath) {
        WishBeenUtils.deleteFileInInternalStorage(filePath);
    }

    /**
     * A keyword already present is removed first and then inserted again at the front with a fresh
     * time. Each keyword therefore appears once, and a repeated search moves it to the top.
     */
    public static void addKeyword(String filePath, String keyword, String title, int maxCnt) {
        ArrayNode nodeData = getNodeKeywords(filePath);
        if (null == nodeData) {
            nodeData = JsonUtils.createArrayNode();
        }
        int index = 0;
        for (int i = 0; i < nodeData.size(); i++) {
            JsonNode node = nodeData.get(i);
            if (node.get(KEYWORD).asText().equals(keyword)) {
                nodeData.remove(i);
                break;
            }
        }
        JsonNode newNode = new ObjectMapper().createObjectNode();
        ((ObjectNode) newNode).put(KEYWORD, keyword);
        ((ObjectNode) newNode).put(TITLE, title);
        ((ObjectNode) newNode).put(DATE_TIME, Calendar.getInstance().getTimeInMillis());
        nodeData.insert(index, newNode);

        // With maxCnt 10 and 11 entries after the insert, index 10 (the oldest) is dropped. A
        // negative maxCnt other than -1 skips the loop because of the maxCnt >= 0 test.
        if (-1 != maxCnt) {
            // trim the list down to maxCnt entries
            while (maxCnt >= 0 && nodeData.size() > maxCnt) {
                nodeData.remove(maxCnt);
            }
        }

        WishBeenUtils.writeInInternalStorage(filePath, nodeData.toString());
    }
}
