/* Part of the backend replacement (stubs/server): the HTTP server (Undertow) under the app's REST API.
 * It answers under /<version>/<suffix>/… and /<suffix>/… alike, wraps every answer in the
 * envelope the app reads, keeps sessions by cookie, and reads JSON, query and multipart bodies. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import io.undertow.Undertow;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.BlockingHandler;
import io.undertow.util.HttpString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Http {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String SESSION_COOKIE = "sid";

    /** An answer that is not the envelope of a success. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One request: its method, path, parameters, body and session. */
    static class Request {
        String method;
        String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        final Map<String, String> pathParams = new HashMap<>();
        JsonNode body;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String baseUrl;
        String userId;

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        String pathParam(String name) {
            return pathParams.get(name);
        }

        JsonNode body() {
            return body == null ? JSON.createObjectNode() : body;
        }

        /** The user of the session; without one the app is told to log in (code 98). */
        String requireUser() {
            if (userId == null) throw new Failure(98, "Please log in.");
            return userId;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Handler> pages = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    private final String apiVersion;
    private final String apiSuffix;
    private Undertow server;
    private final Object lock;

    Http(String apiVersion, String apiSuffix, Object lock) throws IOException {
        this.apiVersion = apiVersion;
        this.apiSuffix = apiSuffix;
        this.lock = lock;
    }

    void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** A web page the app shows in its web view; its handler gives the HTML. */
    void page(String path, Handler handler) {
        pages.put(path, handler);
    }

    void start(int port) throws IOException {
        server = Undertow.builder().addHttpListener(port, "127.0.0.1").setIoThreads(2).setWorkerThreads(4)
                .setHandler(new BlockingHandler(this::exchange)).build();
        server.start();
    }

    int port() {
        return ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
    }

    void stop() {
        if (server != null) server.stop();
    }

    static Failure fail(String message) {
        return new Failure(1, message);
    }

    private void exchange(HttpServerExchange ex) throws IOException {
        try {
            Request request = new Request();
            request.method = ex.getRequestMethod().toString();
            String rawPath = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            request.baseUrl = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            parseQuery(ex.getQueryString(), request.query);
            String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String part : cookieHeader.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) request.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            String path = decode(rawPath);
            if (path.startsWith("/" + apiVersion + "/")) path = path.substring(apiVersion.length() + 1);
            if (path.startsWith("/uploads/")) {
                serveFile(ex, path.substring("/uploads/".length()));
                return;
            }
            // the thumbnail service: a sized address of a picture, which ends with the picture's own address
            if (path.startsWith("/thumb/") && path.contains("/uploads/")) {
                serveFile(ex, path.substring(path.lastIndexOf("/uploads/") + "/uploads/".length()));
                return;
            }
            if (pages.containsKey(path)) {
                Object html;
                synchronized (lock) {
                    String sid = request.cookies.get(SESSION_COOKIE);
                    request.userId = sid == null ? null : sessions.get(sid);
                    try {
                        html = pages.get(path).handle(request);
                    } catch (Failure f) {
                        html = "<p>" + f.getMessage() + "</p>";
                    }
                }
                send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html
                        + "</body></html>").getBytes(StandardCharsets.UTF_8), request.setCookies);
                return;
            }
            if (path.startsWith("/" + apiSuffix + "/")) path = path.substring(apiSuffix.length() + 1);
            request.path = path;
            readBody(ex, request);
            Object result;
            int status = 200;
            ObjectNode envelope = JSON.createObjectNode();
            synchronized (lock) {
                String sid = request.cookies.get(SESSION_COOKIE);
                request.userId = sid == null ? null : sessions.get(sid);
                try {
                    result = dispatch(request);
                    envelope.put("resultCode", 0);
                    envelope.set("data", JSON.valueToTree(result));
                } catch (Failure f) {
                    envelope.put("resultCode", f.code);
                    envelope.put("resultMsg", f.getMessage());
                    envelope.putArray("errors").add(f.getMessage());
                    if (f.code == 404) status = 404;
                }
            }
            send(ex, status, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8), request.setCookies);
        } catch (IOException e) {
            // the app went away before the answer: nothing to answer
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), new ArrayList<String>());
        }
    }

    private Object dispatch(Request request) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(request.method)) continue;
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) continue;
            for (int i = 0; i < route.names.size(); i++) request.pathParams.put(route.names.get(i), m.group(i + 1));
            return route.handler.handle(request);
        }
        throw new Failure(404, "No such address: " + request.method + " " + request.path);
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Names are taken as they come (the app sends some unencoded); values are URL-decoded. */
    static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            into.computeIfAbsent(decode(name), k -> new ArrayList<>()).add(value);
        }
    }

    private void readBody(HttpServerExchange ex, Request request) throws IOException {
        byte[] bytes = readAll(ex.getInputStream());
        if (bytes.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
            parseMultipart(bytes, boundary, request);
            return;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return;
        try {
            request.body = JSON.readTree(text);
        } catch (IOException e) {
            parseQuery(text, request.query);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i <= body.length - delimiter.length; i++) {
            boolean match = true;
            for (int j = 0; j < delimiter.length && match; j++) match = body[i + j] == delimiter[j];
            if (match) starts.add(i);
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int partStart = starts.get(k) + delimiter.length;
            int partEnd = starts.get(k + 1);
            String head = new String(body, partStart, Math.min(partEnd - partStart, 1024), StandardCharsets.ISO_8859_1);
            int headerEnd = head.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = head.substring(0, headerEnd);
            int dataStart = partStart + headerEnd + 4;
            int dataEnd = partEnd;
            while (dataEnd > dataStart && (body[dataEnd - 1] == '\n' || body[dataEnd - 1] == '\r')) dataEnd--;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (headers.contains("filename=")) {
                request.files.put(name.group(1), data);
            } else {
                request.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        return output.toByteArray();
    }

    /** Uploaded pictures are kept on disk, in a folder of the run. */
    final java.io.File uploadDir = java.nio.file.Files.createTempDirectory("backend-uploads").toFile();

    void saveUpload(String name, byte[] data) throws IOException {
        java.nio.file.Files.write(new java.io.File(uploadDir, name).toPath(), data);
    }

    private void serveFile(HttpServerExchange ex, String name) throws IOException {
        java.io.File file = new java.io.File(uploadDir, new java.io.File(name).getName());
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), new ArrayList<String>());
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", java.nio.file.Files.readAllBytes(file.toPath()), new ArrayList<String>());
        }
    }

    private static void send(HttpServerExchange ex, int status, String type, byte[] data, List<String> setCookies) throws IOException {
        ex.setStatusCode(status);
        ex.getResponseHeaders().put(HttpString.tryFromString("Content-Type"), type);
        for (String cookie : setCookies) ex.getResponseHeaders().add(HttpString.tryFromString("Set-Cookie"), cookie);
        ex.setResponseContentLength(data.length);
        try (OutputStream output = ex.getOutputStream()) {
            output.write(data);
        }
    }
}
