package com.ixrilin.wishbeen;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another user of the service, acting through the backend's REST API: what the tests find on their screens. */
public class Seed {
    static final ObjectMapper JSON = new ObjectMapper();
    private String cookie;

    /** Signs up a new user, who stays logged in for the calls that follow. */
    public static Seed user(String nickname) throws Exception {
        Seed seed = new Seed();
        seed.call("POST", "/users/new_user", "{\"email\":\"" + nickname + "@example.com\",\"nickname\":\"" + nickname + "\",\"password\":\"secret1\"}");
        return seed;
    }

    /** What the backend answers this user for a path, for a test that waits on it. */
    public JsonNode read(String path) {
        try {
            return call("GET", path, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonNode call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080/api" + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith("sid=") && !setCookie.startsWith("sid=;")) cookie = setCookie.split(";")[0];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
        }
        JsonNode answer = JSON.readTree(data.toByteArray());
        if (answer.path("resultCode").asInt() != 0) throw new IllegalStateException(answer.toString());
        return answer.get("data");
    }

    /** A published plan of the given days, each day visiting the given spots in turn. */
    public String plan(String name, String... spotIds) throws Exception {
        String id = call("POST", "/plan", "{\"name\":\"" + name + "\",\"tags\":[1],\"startDay\":\"2027-03-01\",\"maxDay\":1,\"isTourAfter\":false,\"persons\":2,\"publish\":true}").get("_id").asText();
        StringBuilder events = new StringBuilder("[[");
        for (int i = 0; i < spotIds.length; i++) {
            if (i > 0) events.append(',');
            events.append("{\"type\":\"spot\",\"spotId\":\"").append(spotIds[i]).append("\",\"time\":").append(6 + i * 4).append(",\"duration\":3,\"costs\":[],\"notes\":[]}");
        }
        events.append("]]");
        call("PUT", "/plan?id=" + id, "{\"events\":" + events + "}");
        return id;
    }

    /** A new spot of Seoul of the given categories, at a point of the city. */
    public String spot(String name, int cat1, String cat2, double lng, double lat) throws Exception {
        return call("POST", "/spot", "{\"name\":\"" + name + "\",\"cat1\":" + cat1 + ",\"cat2\":\"" + cat2 + "\",\"city\":\"Seoul\",\"location\":{\"address\":\"" + name
                + ", Seoul\",\"city\":\"Seoul\",\"cc\":\"KR\",\"loc\":{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat + "]}}}").get("_id").asText();
    }

    /** A post of the given type at a spot, with text and tags. */
    public String post(int type, String title, String text, String spotId, String... tags) throws Exception {
        StringBuilder tagList = new StringBuilder("[");
        for (int i = 0; i < tags.length; i++) tagList.append(i > 0 ? "," : "").append('"').append(tags[i]).append('"');
        tagList.append(']');
        String spot = spotId == null ? "" : ",\"wroteAtSpot\":{\"_id\":\"" + spotId + "\"}";
        return call("POST", "/note", "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":[{\"type\":\"html\",\"data\":\"<p>" + text + "</p>\"}],\"tags\":"
                + tagList + spot + "}").get("_id").asText();
    }
}
