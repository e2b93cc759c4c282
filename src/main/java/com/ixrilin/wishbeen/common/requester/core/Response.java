package com.ixrilin.wishbeen.common.requester.core;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.HttpCookie;
import java.util.HashMap;

/**
 * The result of one request: the "data" part of the answer, the query that was sent and the
 * cookies the answer set.
 */
public class Response {
    public JsonNode nodeData;
    public HttpQuery httpQuery;
    public HashMap<String, HttpCookie> cookies;
}
