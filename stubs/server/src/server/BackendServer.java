/* The backend replacement (stubs/server): a small working stand-in for the app's REST backend,
 * which can't be had here. It keeps what the app sends in memory for the run and answers from it;
 * the reference data (currencies, regions, categories, places, tips, partners...) comes from
 * data/reference.json. Start it alone with: BackendServer [port] (default 18080). */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    static final String API_VERSION = "v1";
    static final String API_SUFFIX = "api";

    final Http http;
    final JsonNode ref;
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, ObjectNode> plans = new LinkedHashMap<>();
    final Map<String, ObjectNode> spots = new LinkedHashMap<>();
    final Map<String, ObjectNode> notes = new LinkedHashMap<>();
    final Map<String, ObjectNode> comments = new LinkedHashMap<>();
    final Map<String, Set<String>> planLikes = new HashMap<>();
    final Map<String, Set<String>> noteLikes = new HashMap<>();
    final Map<String, List<String>> bookmarks = new HashMap<>();
    final Map<String, Set<String>> favorSpots = new HashMap<>();
    final Map<String, List<ObjectNode>> notices = new HashMap<>();
    final Map<String, ObjectNode> devices = new HashMap<>();
    final Map<String, String> verifyKeys = new HashMap<>();
    /** The key of a Facebook sign-in waiting for the password of its email's account: provider, uuid, email. */
    final Map<String, String[]> snsAuthKeys = new HashMap<>();
    final Map<String, Set<String>> shares = new HashMap<>();
    final Map<String, List<ObjectNode>> cashBackRequests = new HashMap<>();
    final Map<String, List<ObjectNode>> cashBacks = new HashMap<>();
    final Map<String, List<ObjectNode>> points = new HashMap<>();
    final Map<String, String> shareDates = new HashMap<>();
    final Map<String, Integer> campaignClicks = new HashMap<>();
    final List<ObjectNode> reports = new ArrayList<>();
    final List<String> sentMails = new ArrayList<>();

    public BackendServer() throws IOException {
        try (InputStream input = dataFile()) {
            ref = Http.JSON.readTree(input);
        }
        http = new Http(API_VERSION, API_SUFFIX, this);
        for (JsonNode spot : ref.path("spots")) spots.put(spot.get("_id").asText(), (ObjectNode) spot.deepCopy());
        Routes.register(this);
        Pages.register(this);
        placeholders(ref);
    }

    /** Each picture the reference data names gets a plain placeholder: one solid colour each. */
    private void placeholders(JsonNode node) throws IOException {
        if (node.isTextual() && node.asText().startsWith("/uploads/")) {
            String name = node.asText().substring("/uploads/".length());
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            http.saveUpload(name, png.toByteArray());
        }
        for (JsonNode child : node) placeholders(child);
    }

    private static InputStream dataFile() throws IOException {
        File file = new File("stubs/server/data/reference.json");
        if (!file.exists()) file = new File(System.getProperty("backend.data", "data/reference.json"));
        return Files.newInputStream(file.toPath());
    }

    public void start(int port) throws IOException {
        http.start(port);
    }

    public int port() {
        return http.port();
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer();
        server.start(port);
        System.out.println("Backend replacement listening on http://localhost:" + server.port());
    }

    // ------------------------------------------------------------------ what tests may read

    public synchronized JsonNode findUserByEmail(String email) {
        ObjectNode user = userWithEmail(email);
        return user == null ? null : user.deepCopy();
    }

    /** The account of an email; an email belongs to one account at most. */
    ObjectNode userWithEmail(String email) {
        for (ObjectNode user : users.values()) if (email.equalsIgnoreCase(user.path("email").asText())) return user;
        return null;
    }

    public synchronized List<String> getSentMails() {
        return new ArrayList<>(sentMails);
    }

    public synchronized JsonNode get(String kind, String id) {
        Map<String, ObjectNode> store = kind.equals("plan") ? plans : kind.equals("spot") ? spots : kind.equals("note") ? notes
                : kind.equals("comment") ? comments : users;
        ObjectNode node = store.get(id);
        return node == null ? null : node.deepCopy();
    }

    public synchronized List<JsonNode> list(String kind) {
        Map<String, ObjectNode> store = kind.equals("plan") ? plans : kind.equals("spot") ? spots : kind.equals("note") ? notes
                : kind.equals("comment") ? comments : users;
        List<JsonNode> result = new ArrayList<>();
        for (ObjectNode node : store.values()) result.add(node.deepCopy());
        return result;
    }

    public synchronized List<JsonNode> getReports() {
        return new ArrayList<JsonNode>(reports);
    }

    /** Pays cash back ("cashBack") or points ("points") to a user, as the partners' reports do. */
    public synchronized void credit(String userId, String ledger, double amount, String detail) {
        credit(ledger.equals("points") ? points : cashBacks, userId, amount, detail);
    }

    void credit(Map<String, List<ObjectNode>> ledgers, String userId, double amount, String detail) {
        ObjectNode entry = obj();
        entry.put("date", now()).put("inc", amount).put("detail", detail);
        ledgers.computeIfAbsent(userId, k -> new ArrayList<>()).add(entry);
    }

    public synchronized List<JsonNode> getDevices() {
        return new ArrayList<JsonNode>(devices.values());
    }

    /** The staff's answer to a user's travel-writer application. */
    public synchronized void answerTravelWriter(String userId, boolean approved) {
        user(userId).put("approvalTravelWriter", approved ? "yes" : "denied");
    }

    /** Publishes a version that every older app must update to. */
    public synchronized void requireUpdate() {
        ((ObjectNode) ref.path("versionInfo").path("currentVer")).put("publish", true);
    }

    // ------------------------------------------------------------------ shared helpers

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    ObjectNode obj() {
        return Http.JSON.createObjectNode();
    }

    ArrayNode arr() {
        return Http.JSON.createArrayNode();
    }

    /** An image of the reference data, with the address of this server in its src. */
    JsonNode image(JsonNode image, Http.Request request) {
        if (image == null || image.isMissingNode() || image.isNull()) return null;
        ObjectNode copy = image.deepCopy();
        JsonNode original = copy.get("original");
        if (original instanceof ObjectNode) {
            String src = original.path("src").asText();
            if (src.startsWith("/")) ((ObjectNode) original).put("src", request.baseUrl + src);
        }
        return copy;
    }

    /** A link of the reference data to a page of this service, with this server's address. */
    String link(String url, Http.Request request) {
        return url.startsWith("/") ? request.baseUrl + url : url;
    }

    ObjectNode defaultImage(String kind, Http.Request request) {
        return (ObjectNode) image(ref.path("defaultImage").path(kind), request);
    }

    ObjectNode user(String id) {
        ObjectNode user = users.get(id);
        if (user == null) throw Http.fail("This user does not exist.");
        return user;
    }

    /** A user as others see them. */
    ObjectNode publicUser(String id, Http.Request request) {
        ObjectNode user = users.get(id);
        ObjectNode result = obj();
        result.put("_id", id);
        if (user == null) {
            result.put("nickname", "");
            return result;
        }
        result.put("nickname", user.path("nickname").asText());
        result.set("profileImg", user.has("profileImg") ? user.get("profileImg") : defaultImage("user", request));
        return result;
    }

    /** The session's own view of a user, with the counts the app shows. */
    ObjectNode privateUser(String id, Http.Request request) {
        ObjectNode user = user(id).deepCopy();
        if (!user.has("profileImg")) user.set("profileImg", defaultImage("user", request));
        int myPlans = 0;
        for (ObjectNode plan : plans.values()) if (plan.path("ownerId").asText().equals(id)) myPlans++;
        int myPosts = 0;
        for (ObjectNode note : notes.values()) if (note.path("author").path("_id").asText().equals(id)) myPosts++;
        user.put("myPlanCount", myPlans);
        user.put("myPostCount", myPosts);
        user.put("bookmarkCount", bookmarks.getOrDefault(id, new ArrayList<String>()).size());
        user.put("scrapSpotCount", favorSpots.getOrDefault(id + ":wish", new HashSet<String>()).size());
        user.put("scrapPlanCount", 0);
        int unread = 0;
        for (ObjectNode notice : notices.getOrDefault(id, new ArrayList<ObjectNode>())) if (!notice.path("confirm").asBoolean()) unread++;
        user.put("newMyNoticeCount", unread);
        user.put("formattedTotalCashBack", String.format("%,.2f", sum(cashBacks.get(id), "inc")));
        user.put("formattedTotalWbp", String.format("%,.2f", sum(points.get(id), "inc")));
        return user;
    }

    static double sum(List<ObjectNode> ledger, String field) {
        double total = 0;
        if (ledger != null) for (ObjectNode entry : ledger) total += entry.path(field).asDouble();
        return total;
    }

    /** A new account; a provider account has no password until one is connected. */
    ObjectNode createUser(String email, String nickname, String password, String provider, String uuid) {
        for (ObjectNode user : users.values()) {
            if (nickname.equalsIgnoreCase(user.path("nickname").asText())) throw Http.fail("This nickname is taken.");
            if (!email.isEmpty() && email.equalsIgnoreCase(user.path("email").asText())) throw Http.fail("This email is already registered.");
        }
        String id = newId();
        ObjectNode user = obj();
        user.put("_id", id);
        user.put("email", email);
        user.put("nickname", nickname);
        user.put("homepage", "");
        user.putArray("providers");
        if (provider != null) ((ArrayNode) user.get("providers")).addObject().put("provider", provider).put("uuid", uuid);
        user.put("stateConnectedEmail", password == null ? "noEmailAccount" : "notVerified");
        user.put("isInfluencer", false);
        user.put("approvalTravelWriter", "");
        user.put("createdAt", now());
        users.put(id, user);
        if (password != null) {
            passwords.put(id, hash(password));
            sendVerifyMail(email);
        }
        return user;
    }

    void sendVerifyMail(String email) {
        String key = newId();
        verifyKeys.put(email.toLowerCase(), key);
        sentMails.add("/ajax/verifyingEmail?email=" + email + "&authKey=" + key);
    }

    /** Starts a session for the user; its cookie covers every path of this host. */
    void login(String userId, Http.Request request) {
        String sid = UUID.randomUUID().toString();
        http.sessions.put(sid, userId);
        request.setCookies.add(Http.SESSION_COOKIE + "=" + sid + "; Path=/; Max-Age=31536000");
        request.userId = userId;
    }

    void logout(Http.Request request) {
        String sid = request.cookies.get(Http.SESSION_COOKIE);
        if (sid != null) http.sessions.remove(sid);
        request.setCookies.add(Http.SESSION_COOKIE + "=; Path=/; Max-Age=0");
        request.userId = null;
    }

    /** A notice to the owner of something another user acted on. */
    void notify(String ownerId, String actorId, int type, String linkKey, String titleText, String contentName, Http.Request request) {
        if (ownerId == null || ownerId.equals(actorId) || !users.containsKey(ownerId)) return;
        ObjectNode notice = obj();
        notice.put("_id", newId());
        notice.put("type", type);
        notice.put("linkKey", linkKey);
        notice.put("confirm", false);
        notice.put("createdAt", now());
        ObjectNode content = notice.putObject("content");
        content.set("image", publicUser(actorId, request).get("profileImg"));
        content.put("titleText", titleText);
        content.putArray("titleValues").add(users.get(actorId).path("nickname").asText()).add(contentName);
        notices.computeIfAbsent(ownerId, k -> new ArrayList<>()).add(0, notice);
    }

    /** The items of a page: 0-based pageNum of perPage items. */
    static <T> List<T> page(List<T> items, int pageNum, int perPage) {
        int from = Math.max(0, pageNum * perPage);
        if (from >= items.size() || perPage <= 0) return new ArrayList<>();
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + perPage)));
    }

    static <T> List<T> slice(List<T> items, int offset, int size) {
        if (offset >= items.size() || size <= 0) return new ArrayList<>();
        return new ArrayList<>(items.subList(Math.max(0, offset), Math.min(items.size(), offset + size)));
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> keep) {
        List<T> result = new ArrayList<>();
        for (T item : items) if (keep.test(item)) result.add(item);
        return result;
    }

    static boolean contains(String text, String part) {
        return part == null || part.isEmpty() || (text != null && text.toLowerCase().contains(part.toLowerCase()));
    }

    static Comparator<ObjectNode> newest() {
        return (a, b) -> b.path("createdAt").asText().compareTo(a.path("createdAt").asText());
    }

    static Comparator<ObjectNode> byInt(String field) {
        return (a, b) -> Integer.compare(b.path(field).asInt(), a.path(field).asInt());
    }

    JsonNode service(String serviceType) {
        if ("global".equals(serviceType)) return ref.path("serviceType").path("global");
        for (JsonNode city : cities()) {
            if (city.path("serviceType").asText().equals(serviceType)) return city;
        }
        return null;
    }

    /** Every city served: those every app shows by default, then those a user may add. */
    List<JsonNode> cities() {
        List<JsonNode> cities = new ArrayList<>();
        for (JsonNode city : ref.path("serviceType").path("cities")) cities.add(city);
        for (JsonNode city : ref.path("moreCities")) cities.add(city);
        return cities;
    }

    /** The region a request names, by service type or by name. */
    JsonNode region(String name) {
        if (name == null || name.isEmpty()) return null;
        JsonNode service = service(name);
        if (service != null) return service;
        for (JsonNode city : cities()) {
            if (city.path("cityName").asText().equalsIgnoreCase(name) || city.path("countryName").asText().equalsIgnoreCase(name)) return city;
        }
        return null;
    }

    /** The region a list's search names: a name that matches no served city matches the places of a city of that name only. */
    JsonNode searchRegion(Http.Request r) {
        String name = r.param("searchByRegion");
        JsonNode region = region(name);
        return region == null && name != null && !name.isEmpty() ? obj().put("cityName", name) : region;
    }

    /** True when a place of the given city and country lies in the region. */
    static boolean inRegion(JsonNode region, String city, String cc) {
        if (region == null || "global".equals(region.path("serviceType").asText())) return true;
        return region.path("cityName").asText().equalsIgnoreCase(city) || (region.path("cityName").asText().isEmpty() && region.path("cc").asText().equals(cc));
    }

    static Iterator<JsonNode> iterate(JsonNode node) {
        return node == null ? new ArrayList<JsonNode>().iterator() : node.elements();
    }
}
