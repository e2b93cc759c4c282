/* Part of the backend replacement (stubs/server): plans, their likes, bookmarks, copies,
 * publishing, images and revenues. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Plans {
    private Plans() { }

    static final String[] READ_ONLY = {"_id", "ownerId", "user", "createdAt", "likeCount", "bookMarkCount", "commentCount", "scrapCount",
            "queryCount", "spotCount", "alreadyLiked", "alreadyBookMarked", "scrapInfo", "countriesText", "tourState", "planImg",
            "sharedByInfluencer", "statePublishForPVR", "parentPlan"};

    static void register(final BackendServer s) {
        Http h = s.http;
        h.route("GET", "/plans", r -> {
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("plans");
            List<ObjectNode> found = find(s, r);
            for (ObjectNode plan : BackendServer.page(found, r.intParam("pageNum", 0), r.intParam("perPage", 20))) result.add(summary(s, plan, r));
            return data;
        });
        h.route("GET", "/plan", r -> view(s, plan(s, r.param("id", "")), r));
        h.route("POST", "/plan", r -> {
            String owner = r.requireUser();
            JsonNode body = r.body();
            if (body.path("name").asText().trim().isEmpty()) throw Http.fail("Enter a name for the plan.");
            ObjectNode plan = s.obj();
            String id = BackendServer.newId();
            plan.put("_id", id);
            plan.put("ownerId", owner);
            for (String field : new String[]{"name", "tags", "startDay", "maxDay", "isTourAfter", "persons", "publish"}) plan.set(field, body.get(field));
            plan.put("aMessage", "");
            plan.put("detailIntroduction", "");
            ArrayNode events = plan.putArray("events");
            for (int i = 0; i < body.path("maxDay").asInt(1); i++) events.addArray();
            plan.put("createdAt", BackendServer.now());
            plan.put("updatedAt", BackendServer.now());
            plan.putArray("facebookPostIds");
            s.plans.put(id, plan);
            ObjectNode data = s.obj();
            data.put("_id", id);
            return data;
        });
        h.route("PUT", "/plan", r -> {
            ObjectNode plan = ownPlan(s, r, r.param("id", ""));
            update(s, plan, r.body(), r);
            return s.obj();
        });
        h.route("DELETE", "/plan/{id}", r -> {
            ObjectNode plan = ownPlan(s, r, r.pathParam("id"));
            s.plans.remove(plan.get("_id").asText());
            return s.obj();
        });
        h.route("POST", "/bookmark/{id}", r -> {
            String user = r.requireUser();
            ObjectNode plan = plan(s, r.pathParam("id"));
            List<String> list = s.bookmarks.computeIfAbsent(user, k -> new ArrayList<>());
            if (!list.contains(plan.get("_id").asText())) {
                list.add(0, plan.get("_id").asText());
                s.notify(plan.path("ownerId").asText(), user, 7, plan.get("_id").asText(), "{{0}} bookmarked your plan {{1}}.", plan.path("name").asText(), r);
            }
            return s.obj();
        });
        h.route("DELETE", "/bookmark/{id}", r -> {
            s.bookmarks.computeIfAbsent(r.requireUser(), k -> new ArrayList<>()).remove(r.pathParam("id"));
            return s.obj();
        });
        h.route("POST", "/planlike", r -> {
            String user = r.requireUser();
            ObjectNode plan = plan(s, r.body().path("planId").asText());
            Set<String> likes = s.planLikes.computeIfAbsent(plan.get("_id").asText(), k -> new HashSet<>());
            boolean liked = likes.add(user);
            if (!liked) likes.remove(user);
            else s.notify(plan.path("ownerId").asText(), user, 5, plan.get("_id").asText(), "{{0}} liked your plan {{1}}.", plan.path("name").asText(), r);
            ObjectNode data = s.obj();
            data.put("alreadyLiked", liked);
            data.put("likeCount", likes.size());
            return data;
        });
        h.route("POST", "/planscrap", r -> {
            String user = r.requireUser();
            ObjectNode parent = plan(s, r.body().path("parentId").asText());
            ObjectNode copy = parent.deepCopy();
            String id = BackendServer.newId();
            copy.put("_id", id);
            copy.put("ownerId", user);
            copy.put("publish", false);
            copy.put("parentPlan", parent.get("_id").asText());
            copy.put("createdAt", BackendServer.now());
            for (JsonNode day : copy.path("events")) for (JsonNode event : day) ((ObjectNode) event).putArray("notes");
            s.plans.put(id, copy);
            s.notify(parent.path("ownerId").asText(), user, 6, parent.get("_id").asText(), "{{0}} copied your plan {{1}}.", parent.path("name").asText(), r);
            ObjectNode data = s.obj();
            data.put("_id", id);
            return data;
        });
        h.route("PUT", "/plan/publish", r -> {
            ObjectNode plan = ownPlan(s, r, r.body().path("id").asText());
            plan.put("publish", r.body().path("publish").asBoolean());
            return s.obj();
        });
        h.route("PUT", "/plan/publishForPvr", r -> {
            ObjectNode plan = ownPlan(s, r, r.body().path("id").asText());
            if (!"yes".equals(s.user(r.userId).path("approvalTravelWriter").asText())) throw Http.fail("Only travel writers publish plans for revenue.");
            String state = r.body().path("statePublishForPVR").asText();
            plan.put("statePublishForPVR", state);
            if ("p".equals(state) && !plan.has("firstPublishDateForPVR")) plan.put("firstPublishDateForPVR", BackendServer.now());
            ObjectNode data = s.obj();
            data.put("statePublishForPVR", state);
            return data;
        });
        h.route("PUT", "/plan/image", r -> {
            ObjectNode plan = ownPlan(s, r, r.body().path("id").asText());
            plan.set("planImg", r.body().get("planImg"));
            return s.obj();
        });
        h.route("POST", "/planphotos", r -> {
            r.requireUser();
            return Routes.uploaded(s, Routes.upload(s, r, "[]"));
        });
        h.route("GET", "/bookmarks", r -> {
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("plans");
            List<ObjectNode> list = new ArrayList<>();
            for (String id : s.bookmarks.getOrDefault(r.param("userId", ""), new ArrayList<String>())) if (s.plans.containsKey(id)) list.add(s.plans.get(id));
            for (ObjectNode plan : BackendServer.page(list, r.intParam("pageNum", 0), r.intParam("perPage", 20))) result.add(summary(s, plan, r));
            return data;
        });
        h.route("GET", "/planscraps", r -> {
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("plans");
            String user = r.param("userId", "");
            List<ObjectNode> list = BackendServer.filter(s.plans.values(), p -> p.has("parentPlan") && p.path("ownerId").asText().equals(user));
            list.sort(BackendServer.newest());
            for (ObjectNode plan : BackendServer.page(list, r.intParam("pageNum", 0), r.intParam("perPage", 20))) result.add(summary(s, plan, r));
            return data;
        });
        h.route("GET", "/loaded/{cType}/{cId}", r -> {
            String type = r.pathParam("cType");
            ObjectNode target = type.equals("plan") ? s.plans.get(r.pathParam("cId")) : type.equals("spot") ? s.spots.get(r.pathParam("cId"))
                    : s.notes.get(r.pathParam("cId"));
            if (target != null) target.put("queryCount", target.path("queryCount").asInt() + 1);
            return s.obj();
        });
        h.route("GET", "/fbCount", r -> {
            ObjectNode data = s.obj();
            data.put("likeCount", 0).put("commentCount", 0).put("shareCount", 0);
            return data;
        });
        h.route("GET", "/fbComments", r -> {
            ObjectNode data = s.obj();
            data.putArray("data");
            return data;
        });
        h.route("POST", "/applyTravelWriter", r -> {
            ObjectNode user = s.user(r.requireUser());
            if (!"on".equals(r.body().path("acceptTerms").asText())) throw Http.fail("Accept the terms to apply.");
            user.put("approvalTravelWriter", "waitingApproval");
            user.put("accountName", r.body().path("accountName").asText());
            user.put("tel", r.body().path("tel").asText());
            user.put("refWriterUrl", r.body().path("refWriterUrl").asText());
            return "Your application is received. We will answer it soon.";
        });
        h.route("GET", "/myPublishedPlanRevenues", r -> {
            String user = r.requireUser();
            ArrayNode result = s.arr();
            List<ObjectNode> list = BackendServer.filter(s.plans.values(), p -> p.path("ownerId").asText().equals(user) && p.has("statePublishForPVR"));
            for (ObjectNode plan : BackendServer.page(list, r.intParam("pageNum", 0), r.intParam("perPage", 20))) {
                ObjectNode item = result.addObject();
                int views = plan.path("queryCount").asInt();
                item.put("_id", plan.get("_id").asText());
                item.put("name", plan.path("name").asText());
                item.set("planImg", plan.has("planImg") ? plan.get("planImg") : s.defaultImage("plan", r));
                item.put("formattedTotalWbp", String.format("%,d", views * 10));
                item.put("formattedTotalPvrCount", String.format("%,d", views));
                item.put("formattedStatePublishForPVR", stateInWords(plan.path("statePublishForPVR").asText(), r));
                item.put("formattedFirstPublishDateForPVR", plan.path("firstPublishDateForPVR").asText("").split("T")[0]);
            }
            return result;
        });
        h.route("GET", "/planRevenues", r -> {
            ObjectNode plan = ownPlan(s, r, r.param("planId", ""));
            ArrayNode result = s.arr();
            if (r.intParam("pageNum", 0) == 0 && plan.path("queryCount").asInt() > 0) {
                ObjectNode item = result.addObject();
                item.put("date", BackendServer.now().split("T")[0]);
                item.put("formattedCount", String.format("%,d", plan.path("queryCount").asInt()));
                item.put("formattedWbp", String.format("%,d", plan.path("queryCount").asInt() * 10));
            }
            return result;
        });
    }

    static ObjectNode plan(BackendServer s, String id) {
        ObjectNode plan = s.plans.get(id);
        if (plan == null) throw Http.fail("This plan does not exist.");
        return plan;
    }

    static ObjectNode ownPlan(BackendServer s, Http.Request r, String id) {
        String user = r.requireUser();
        ObjectNode plan = plan(s, id);
        if (!plan.path("ownerId").asText().equals(user)) throw Http.fail("This plan is not yours.");
        return plan;
    }

    /** The plans a list asks for, with the filters and the order of its parameters. */
    static List<ObjectNode> find(BackendServer s, Http.Request r) {
        String owner = r.param("ownerId");
        JsonNode region = s.searchRegion(r);
        String content = r.param("searchByContent");
        String notPlanId = r.param("notPlanId");
        String spotId = r.param("spotId");
        int minDay = r.intParam("minDay", 0);
        int maxDay = r.intParam("maxDay", 30);
        String after = r.param("isTourAfter");
        List<String> themes = r.params("themes");
        long since = since(r.param("searchByDate", "all"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode plan : s.plans.values()) {
            boolean mine = owner != null && owner.equals(plan.path("ownerId").asText());
            if (owner != null && !mine) continue;
            if (!plan.path("publish").asBoolean() && !(mine && owner.equals(r.userId))) continue;
            if (!BackendServer.contains(plan.path("name").asText(), content)) continue;
            if (notPlanId != null && notPlanId.equals(plan.get("_id").asText())) continue;
            if (spotId != null && !spotIds(plan).contains(spotId)) continue;
            if (region != null && !inRegion(s, plan, region)) continue;
            int days = plan.path("maxDay").asInt();
            if (owner == null && (days < minDay || days > maxDay)) continue;
            if (after != null && !after.isEmpty() && plan.path("isTourAfter").asBoolean() != Boolean.parseBoolean(after)) continue;
            if (!themes.isEmpty() && !hasTheme(plan, themes)) continue;
            if (since > 0 && created(plan) < since) continue;
            found.add(plan);
        }
        String sortBy = r.param("sortBy", "latestCreated");
        if (sortBy.equals("popular")) found.sort((a, b) -> Integer.compare(likes(s, b), likes(s, a)));
        else if (sortBy.equals("useful")) found.sort((a, b) -> Integer.compare(spotIds(b).size() + likes(s, b), spotIds(a).size() + likes(s, a)));
        else found.sort(BackendServer.newest());
        return found;
    }

    static int likes(BackendServer s, ObjectNode plan) {
        return s.planLikes.getOrDefault(plan.get("_id").asText(), new HashSet<String>()).size();
    }

    static boolean hasTheme(ObjectNode plan, List<String> themes) {
        for (JsonNode tag : plan.path("tags")) if (themes.contains(tag.asText())) return true;
        return false;
    }

    static long since(String searchByDate) {
        long day = 24L * 3600 * 1000;
        switch (searchByDate) {
            case "day": return System.currentTimeMillis() - day;
            case "week": return System.currentTimeMillis() - 7 * day;
            case "month": return System.currentTimeMillis() - 30 * day;
            default: return 0;
        }
    }

    static long created(ObjectNode node) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return format.parse(node.path("createdAt").asText()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static Set<String> spotIds(ObjectNode plan) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonNode day : plan.path("events")) for (JsonNode event : day) if (event.has("spotId")) ids.add(event.get("spotId").asText());
        return ids;
    }

    /** A plan's state of publishing for revenue in words, in the language of the request. */
    static String stateInWords(String state, Http.Request r) {
        boolean korean = r.cookies.getOrDefault("w_lang", "").startsWith("ko");
        switch (state) {
            case "p": return korean ? "발행 중" : "Published";
            case "w": return korean ? "발행 대기" : "Waiting";
            case "h": return korean ? "발행 보류" : "On hold";
            case "s": return korean ? "발행 중지" : "Stopped";
            default: return state;
        }
    }

    static boolean inRegion(BackendServer s, ObjectNode plan, JsonNode region) {
        for (String id : spotIds(plan)) {
            ObjectNode spot = s.spots.get(id);
            if (spot != null && BackendServer.inRegion(region, spot.path("city").asText(), spot.path("location").path("cc").asText())) return true;
        }
        return "global".equals(region.path("serviceType").asText());
    }

    /** The spot an event stands at: a spot of the server, or the event itself for the user's own. */
    static JsonNode eventPlace(BackendServer s, JsonNode event) {
        if (event.has("spotId") && s.spots.containsKey(event.get("spotId").asText())) return s.spots.get(event.get("spotId").asText());
        return event;
    }

    /** The fields of a plan that every list shows. */
    static ObjectNode summary(BackendServer s, ObjectNode plan, Http.Request r) {
        ObjectNode summary = plan.deepCopy();
        summary.remove("events");
        summary.remove("ownerId");
        decorate(s, plan, summary, r);
        return summary;
    }

    static void decorate(BackendServer s, ObjectNode plan, ObjectNode into, Http.Request r) {
        String id = plan.get("_id").asText();
        into.set("user", s.publicUser(plan.path("ownerId").asText(), r));
        if (!plan.has("planImg")) into.set("planImg", s.defaultImage("plan", r));
        Set<String> countries = new LinkedHashSet<>();
        JsonNode first = null;
        for (String spotId : spotIds(plan)) {
            ObjectNode spot = s.spots.get(spotId);
            if (spot == null) continue;
            if (first == null) first = spot;
            String cc = spot.path("location").path("cc").asText();
            countries.add(s.ref.path("define").path("country").path(cc).asText(cc));
        }
        into.put("countriesText", String.join(", ", countries));
        into.put("tourState", plan.path("isTourAfter").asBoolean() ? "After travel" : "Before travel");
        if (first != null) {
            ObjectNode major = into.putObject("majorLocation");
            major.put("city", first.path("city").asText());
            major.put("cc", first.path("location").path("cc").asText());
            major.set("loc", first.path("location").path("loc"));
        }
        Set<String> likes = s.planLikes.getOrDefault(id, new HashSet<String>());
        into.put("likeCount", likes.size());
        int bookmarks = 0;
        for (List<String> list : s.bookmarks.values()) if (list.contains(id)) bookmarks++;
        into.put("bookMarkCount", bookmarks);
        int commentCount = 0;
        for (ObjectNode comment : s.comments.values()) if (comment.path("discussionId").asText().equals(id)) commentCount++;
        into.put("commentCount", commentCount);
        int scraps = 0;
        for (ObjectNode other : s.plans.values()) if (id.equals(other.path("parentPlan").asText())) scraps++;
        into.put("scrapCount", scraps);
        into.put("spotCount", spotIds(plan).size());
        into.put("queryCount", plan.path("queryCount").asInt());
        into.put("alreadyLiked", r.userId != null && likes.contains(r.userId));
        into.put("alreadyBookMarked", r.userId != null && s.bookmarks.getOrDefault(r.userId, new ArrayList<String>()).contains(id));
        ArrayNode scrapInfo = into.putArray("scrapInfo");
        if (r.userId != null) {
            for (ObjectNode other : s.plans.values()) {
                if (id.equals(other.path("parentPlan").asText()) && r.userId.equals(other.path("ownerId").asText())) scrapInfo.add(other.get("_id").asText());
            }
        }
        into.put("sharedByInfluencer", r.userId != null && s.shares.getOrDefault(r.userId, new HashSet<String>()).contains("plan:" + id));
        if (!into.has("shareButtonText")) into.put("shareButtonText", "Share and earn");
        if (!into.has("writePublishButtonText")) into.put("writePublishButtonText", "Publish for page-view revenue");
    }

    /** A whole plan: its days with the spots and posts of their events. */
    static ObjectNode view(BackendServer s, ObjectNode plan, Http.Request r) {
        String viewer = r.userId;
        if (!plan.path("publish").asBoolean() && !plan.path("ownerId").asText().equals(viewer)) throw Http.fail("This plan is private.");
        ObjectNode result = plan.deepCopy();
        result.remove("ownerId");
        decorate(s, plan, result, r);
        int day = 0;
        for (JsonNode dayEvents : result.path("events")) {
            day++;
            for (JsonNode node : dayEvents) {
                ObjectNode event = (ObjectNode) node;
                event.put("day", day);
                if (event.has("spotId") && s.spots.containsKey(event.get("spotId").asText())) {
                    ObjectNode spot = Spots.summary(s, s.spots.get(event.get("spotId").asText()), r);
                    event.set("spot", spot);
                    event.set("location", spot.get("location"));
                    if (!event.has("name")) event.put("name", spot.path("name").asText());
                }
                ArrayNode notes = s.arr();
                for (JsonNode ref : event.path("notes")) {
                    ObjectNode note = s.notes.get(ref.path("_id").asText());
                    if (note == null) continue;
                    ObjectNode full = Notes.view(s, note, r);
                    ObjectNode noteInfo = ((ObjectNode) full.with("wroteAtPlan")).with("noteInfo");
                    noteInfo.put("day", day).put("time", event.path("time").asInt());
                    notes.add(full);
                }
                event.set("notes", notes);
            }
        }
        return result;
    }

    /** Takes an edited plan: its fields, and its events with new and deleted posts. */
    static void update(BackendServer s, ObjectNode plan, JsonNode body, Http.Request r) {
        java.util.Iterator<String> names = body.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            boolean readOnly = name.equals("events") || name.equals("deletedNotes");
            for (String field : READ_ONLY) readOnly |= field.equals(name);
            if (!readOnly) plan.set(name, body.get(name));
        }
        String planId = plan.get("_id").asText();
        if (body.has("events")) {
            ArrayNode events = s.arr();
            int day = 0;
            for (JsonNode dayEvents : body.get("events")) {
                day++;
                ArrayNode stored = events.addArray();
                for (JsonNode node : dayEvents) {
                    ObjectNode event = node.deepCopy();
                    event.remove("spot");
                    event.put("day", day);
                    ArrayNode notes = s.arr();
                    for (JsonNode note : node.path("notes")) {
                        String id = note.path("_id").asText("");
                        if ("insert".equals(note.path("cmd").asText()) || id.isEmpty() || !s.notes.containsKey(id)) {
                            ObjectNode created = note.deepCopy();
                            created.remove("cmd");
                            id = BackendServer.newId();
                            created.put("_id", id);
                            created.set("author", s.publicUser(r.userId, r));
                            ObjectNode wroteAtPlan = created.putObject("wroteAtPlan");
                            wroteAtPlan.put("_id", planId).put("name", plan.path("name").asText());
                            wroteAtPlan.putObject("noteInfo").put("day", day).put("time", event.path("time").asInt())
                                    .put("type", event.path("type").asText());
                            if (!created.has("createdAt")) created.put("createdAt", BackendServer.now());
                            s.notes.put(id, created);
                        }
                        notes.addObject().put("_id", id);
                    }
                    event.set("notes", notes);
                    stored.add(event);
                }
            }
            plan.set("events", events);
        }
        for (JsonNode note : body.path("deletedNotes")) {
            String id = note.path("_id").asText();
            ObjectNode stored = s.notes.get(id);
            if (stored == null) continue;
            if ("deletePurge".equals(note.path("cmd").asText())) s.notes.remove(id);
            else stored.remove("wroteAtPlan");
        }
        plan.put("updatedAt", BackendServer.now());
    }
}
