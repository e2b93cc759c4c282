/*
 * Wraps a JSON result node from the server together with the query that produced it. The message,
 * result code and errors are all read from that node on demand, from the fields "resultMsg",
 * "resultCode" and "errors".
 */
package com.ixrilin.wishbeen.common.requester.core.exception;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.requester.core.HttpQuery;

public class RequestException extends Exception {
    private HttpQuery mQuery;
    private JsonNode mNodeResult;

    public RequestException(JsonNode node, HttpQuery query) {
        mNodeResult = node;
        mQuery = query;
    }
    
    /**
     * The cast assumes "errors" is a JSON array.
     */
    public ArrayNode getErrors() {
        return (ArrayNode) mNodeResult.get("errors");
    }

    /**
     * Combines the server's resultMsg and the request URI on two lines, for example
     * "RequestException.resultMsg : Bad input" followed by "/path".
     */
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("RequestException.resultMsg : ");
        sb.append(mNodeResult.get("resultMsg").asText());

        sb.append("\n");
        sb.append(mQuery.getUri());

        return sb.toString();
    }

    public int getResultCode() {
        return mNodeResult.get("resultCode").asInt();
    }

    /**
     * path returns a missing node for an index past the end, and its asText is the empty string.
     */
    public String getUserMessage(int index) {
        return mNodeResult.get("errors").path(index).asText();
    }

    public String toString() {
        return mNodeResult.toString();
    }
}
