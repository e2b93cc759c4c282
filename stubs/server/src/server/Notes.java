/* Part of the backend replacement (stubs/server): posts ("notes"), their likes, images, tags
 * and link previews, comments, reports, and what influencers share and earn. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Notes {
    private Notes() { }

    static final String[] READ_ONLY = {"_id", "author", "createdAt", "likeCount", "commentCount", "isAlreadyLike", "sharedByInfluencer", "wroteAtPlan"};

    static void register(final BackendServer s) {
        Http h = s.http;
        h.route("GET", "/search/notes", r -> {
            List<ObjectNode> found = find(s, r);
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("notes");
            for (ObjectNode note : BackendServer.slice(found, r.intParam("offset", 0), r.intParam("size", 20))) result.add(summary(s, note, r));
            data.put("count", found.size());
            return data;
        });
        h.route("GET", "/note/{id}", r -> view(s, note(s, r.pathParam("id")), r));
        h.route("POST", "/note", r -> {
            String user = r.requireUser();
            JsonNode body = r.body();
            if (body.path("content").size() == 0) throw Http.fail("Write something before you post.");
            ObjectNode note = body.deepCopy();
            String id = BackendServer.newId();
            note.put("_id", id);
            note.set("author", s.publicUser(user, r));
            note.put("createdAt", BackendServer.now());
            s.notes.put(id, note);
            ObjectNode data = s.obj();
            data.put("_id", id);
            return data;
        });
        h.route("PUT", "/note/{id}", r -> {
            ObjectNode note = ownNote(s, r, r.pathParam("id"));
            java.util.Iterator<String> names = r.body().fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                if (!Arrays.asList(READ_ONLY).contains(name)) note.set(name, r.body().get(name));
            }
            note.put("updatedAt", BackendServer.now());
            return s.obj();
        });
        h.route("DELETE", "/note/{id}", r -> {
            ObjectNode note = ownNote(s, r, r.pathParam("id"));
            String id = note.get("_id").asText();
            s.notes.remove(id);
            for (ObjectNode plan : s.plans.values()) {
                for (JsonNode day : plan.path("events")) {
                    for (JsonNode event : day) {
                        ArrayNode refs = (ArrayNode) event.path("notes");
                        for (int i = refs.size() - 1; i >= 0; i--) if (id.equals(refs.get(i).path("_id").asText())) refs.remove(i);
                    }
                }
            }
            s.comments.values().removeIf(c -> id.equals(c.path("discussionId").asText()));
            return s.obj();
        });
        h.route("PUT", "/note/{id}/like", r -> {
            String user = r.requireUser();
            ObjectNode note = note(s, r.pathParam("id"));
            Set<String> likes = s.noteLikes.computeIfAbsent(note.get("_id").asText(), k -> new HashSet<>());
            if (!r.body().path("like").asBoolean()) {
                likes.remove(user);
            } else if (likes.add(user)) {
                s.notify(note.path("author").path("_id").asText(), user, 8, note.get("_id").asText(), "{{0}} liked your post {{1}}.", title(note), r);
            }
            return s.obj();
        });
        h.route("POST", "/noteimages", r -> {
            r.requireUser();
            return Routes.uploaded(s, Routes.upload(s, r, "files[]"));
        });
        h.route("GET", "/search/tags/suggest", r -> {
            Set<String> tags = new LinkedHashSet<>();
            String text = r.param("text", "");
            for (JsonNode group : s.ref.path("postTags")) for (JsonNode tag : group.path("text")) if (BackendServer.contains(tag.asText(), text)) tags.add(tag.asText());
            for (ObjectNode note : s.notes.values()) for (JsonNode tag : note.path("tags")) if (BackendServer.contains(tag.asText(), text)) tags.add(tag.asText());
            ArrayNode result = s.arr();
            for (String tag : tags) result.add(tag);
            return result;
        });
        h.route("GET", "/preview", r -> preview(s, r.param("url", ""), r));
        h.route("GET", "/comments", r -> {
            String discussion = r.param("discussionId", "");
            List<ObjectNode> ordered = new ArrayList<>();
            List<ObjectNode> roots = BackendServer.filter(s.comments.values(), c -> discussion.equals(c.path("discussionId").asText()) && !c.has("cct"));
            roots.sort(BackendServer.newest());
            for (ObjectNode root : roots) {
                ordered.add(root);
                for (ObjectNode reply : s.comments.values()) if (root.get("_id").asText().equals(reply.path("cct").asText())) ordered.add(reply);
            }
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("comments");
            for (ObjectNode comment : BackendServer.page(ordered, r.intParam("pageNum", 0), r.intParam("perPage", 20))) {
                ObjectNode copy = comment.deepCopy();
                copy.set("author", author(s, comment.path("author").path("user_id").asText(), r));
                boolean replied = false;
                for (ObjectNode reply : s.comments.values()) replied |= comment.get("_id").asText().equals(reply.path("cct").asText());
                copy.put("hasSubComment", replied);
                result.add(copy);
            }
            data.put("count", ordered.size());
            return data;
        });
        h.route("POST", "/comment", r -> {
            String user = r.requireUser();
            JsonNode body = r.body();
            String type = body.path("discussionType").asText();
            String target = body.path("discussionId").asText();
            if (!type.equals("note") && !type.equals("plan")) throw Http.fail("Comments are for plans and posts.");
            if (body.path("content").path("text").asText("").trim().isEmpty()) throw Http.fail("Write a comment first.");
            ObjectNode owner = type.equals("plan") ? Plans.plan(s, target) : note(s, target);
            ObjectNode comment = s.obj();
            String id = BackendServer.newId();
            comment.put("_id", id);
            comment.put("discussionId", target);
            comment.put("discussionType", type);
            comment.set("content", body.get("content"));
            comment.putObject("author").put("user_id", user);
            comment.put("createdAt", BackendServer.now());
            if (body.has("rct") && s.comments.containsKey(body.get("rct").asText())) {
                comment.put("rct", body.get("rct").asText());
                comment.put("cct", body.get("rct").asText());
                String to = body.path("to").path("_id").asText();
                comment.putObject("to").put("_id", to).put("nickname", s.publicUser(to, r).path("nickname").asText());
            } else {
                comment.put("rct", id);
            }
            s.comments.put(id, comment);
            if (type.equals("plan")) s.notify(owner.path("ownerId").asText(), user, 3, target, "{{0}} commented on your plan {{1}}.", owner.path("name").asText(), r);
            else s.notify(owner.path("author").path("_id").asText(), user, 13, target, "{{0}} commented on your post {{1}}.", title(owner), r);
            return s.obj();
        });
        h.route("DELETE", "/comment/{id}", r -> {
            String user = r.requireUser();
            ObjectNode comment = s.comments.get(r.pathParam("id"));
            if (comment == null) throw Http.fail("This comment does not exist.");
            if (!user.equals(comment.path("author").path("user_id").asText())) throw Http.fail("This comment is not yours.");
            for (ObjectNode other : s.comments.values()) if (comment.get("_id").asText().equals(other.path("cct").asText())) throw Http.fail("A comment with replies stays.");
            s.comments.remove(comment.get("_id").asText());
            return s.obj();
        });
        h.route("POST", "/contentReport", r -> {
            String user = r.requireUser();
            String type = r.body().path("targetType").asText();
            if (type.equals("plan")) Plans.plan(s, r.body().path("targetId").asText());
            else note(s, r.body().path("targetId").asText());
            ObjectNode report = r.body().deepCopy();
            report.put("reporter", user);
            s.reports.add(report);
            return s.obj();
        });
        h.route("POST", "/applyInfluencer", r -> {
            ObjectNode user = s.user(r.requireUser());
            if (!"on".equals(r.body().path("acceptTerms").asText())) throw Http.fail("Accept the terms to apply.");
            user.put("isInfluencer", true);
            return "You are an influencer now. Share plans, places and posts to earn points.";
        });
        h.route("POST", "/sharedByInfluencer", r -> {
            String user = r.requireUser();
            if (!s.user(user).path("isInfluencer").asBoolean()) throw Http.fail("Only influencers earn from shares.");
            String type = r.body().path("cType").asText();
            String id = r.body().path("cId").asText();
            if (content(s, type, id) == null) throw Http.fail("This content does not exist.");
            if (s.shares.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(type + ":" + id)) {
                s.shareDates.put(user + ":" + type + ":" + id, BackendServer.now());
            }
            return s.obj();
        });
        h.route("GET", "/mySharedContents", r -> {
            String user = r.requireUser();
            List<String> keys = new ArrayList<>(s.shares.getOrDefault(user, new HashSet<String>()));
            ArrayNode result = s.arr();
            for (String key : BackendServer.page(keys, r.intParam("pageNum", 0), r.intParam("perPage", 20))) {
                String[] parts = key.split(":", 2);
                ObjectNode content = content(s, parts[0], parts[1]);
                if (content == null) continue;
                ObjectNode item = result.addObject();
                item.put("cId", parts[1]).put("cType", parts[0]).put("type", parts[0]);
                JsonNode image = parts[0].equals("plan") ? content.get("planImg") : parts[0].equals("spot") ? content.path("spotImages").path(0) : mainImage(content);
                if (image == null || image.isMissingNode()) image = s.defaultImage(parts[0].equals("post") ? "user" : parts[0], r);
                item.put("imageUrl", s.image(image, r).path("original").path("src").asText());
                item.put("contentName", parts[0].equals("post") ? title(content) : content.path("name").asText());
                item.put("formattedTotalWbp", String.format("%,d", content.path("queryCount").asInt() * 10));
                item.put("date", s.shareDates.getOrDefault(user + ":" + key, "").split("T")[0]);
            }
            return result;
        });
        h.route("GET", "/mySharedContentRevenues", r -> {
            String user = r.requireUser();
            String key = r.param("cType", "") + ":" + r.param("cId", "");
            if (!s.shares.getOrDefault(user, new HashSet<String>()).contains(key)) throw Http.fail("You have not shared this content.");
            ObjectNode content = content(s, r.param("cType", ""), r.param("cId", ""));
            ArrayNode result = s.arr();
            int views = content == null ? 0 : content.path("queryCount").asInt();
            if (r.intParam("pageNum", 0) == 0 && views > 0) {
                ObjectNode item = result.addObject();
                item.put("date", BackendServer.now().split("T")[0]);
                item.put("formattedTotalWbpOfDay", String.format("%,d", views * 10));
                item.put("formattedPvrCount", String.format("%,d", views));
                item.put("formattedPvrWbp", String.format("%,d", views * 10));
                item.put("formattedCpCount", "0");
                item.put("formattedCpWbp", "0");
            }
            return result;
        });
    }

    static ObjectNode content(BackendServer s, String type, String id) {
        return type.equals("plan") ? s.plans.get(id) : type.equals("spot") ? s.spots.get(id) : s.notes.get(id);
    }

    static ObjectNode note(BackendServer s, String id) {
        ObjectNode note = s.notes.get(id);
        // The posts that describe the campaigns are the service's own and stay out of the lists.
        for (JsonNode described : s.ref.path("notes")) if (note == null && described.get("_id").asText().equals(id)) note = (ObjectNode) described;
        if (note == null) throw Http.fail("This post does not exist.");
        return note;
    }

    static ObjectNode ownNote(BackendServer s, Http.Request r, String id) {
        String user = r.requireUser();
        ObjectNode note = note(s, id);
        if (!user.equals(note.path("author").path("_id").asText())) throw Http.fail("This post is not yours.");
        return note;
    }

    static ObjectNode author(BackendServer s, String id, Http.Request r) {
        ObjectNode author = s.publicUser(id, r);
        author.put("user_id", id);
        return author;
    }

    static String title(JsonNode note) {
        String title = note.path("title").asText("");
        return title.isEmpty() ? text(note) : title;
    }

    static String text(JsonNode note) {
        for (JsonNode part : note.path("content")) {
            if ("html".equals(part.path("type").asText())) return part.path("data").asText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
        return "";
    }

    static JsonNode mainImage(JsonNode note) {
        for (JsonNode part : note.path("content")) if ("image".equals(part.path("type").asText())) return part.get("data");
        return null;
    }

    /** The posts a list asks for, with the filters and the order of its parameters. */
    static List<ObjectNode> find(BackendServer s, Http.Request r) {
        String type = r.param("type");
        String notType = r.param("notType");
        String spot = r.param("wroteAtSpot");
        String author = r.param("author");
        String content = r.param("searchByContent");
        JsonNode region = s.searchRegion(r);
        List<String> tags = new ArrayList<>();
        String tagText = r.param("searchByTags", "").replace("[", "").replace("]", "");
        for (String tag : tagText.split(",")) if (!tag.trim().isEmpty()) tags.add(tag.trim());
        long since = Plans.since(r.param("searchByDate", "all"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode note : s.notes.values()) {
            String noteType = note.path("type").asText();
            if (type != null && !type.equals(noteType)) continue;
            if (notType != null && notType.equals(noteType)) continue;
            if (spot != null && !spot.equals(note.path("wroteAtSpot").path("_id").asText())) continue;
            if (author != null && !author.equals(note.path("author").path("_id").asText())) continue;
            if (!BackendServer.contains(title(note) + " " + text(note), content)) continue;
            if (!tags.isEmpty() && !hasTag(note, tags)) continue;
            if (since > 0 && Plans.created(note) < since) continue;
            if (region != null && !inRegion(s, note, region)) continue;
            found.add(note);
        }
        String sortBy = r.param("sortBy", "latestCreated");
        if (sortBy.equals("popular") || sortBy.equals("useful")) found.sort((a, b) -> Integer.compare(score(s, b), score(s, a)));
        else found.sort(BackendServer.newest());
        return found;
    }

    static int score(BackendServer s, ObjectNode note) {
        String id = note.get("_id").asText();
        int comments = 0;
        for (ObjectNode comment : s.comments.values()) if (id.equals(comment.path("discussionId").asText())) comments++;
        return s.noteLikes.getOrDefault(id, new HashSet<String>()).size() * 2 + comments;
    }

    static boolean hasTag(ObjectNode note, List<String> tags) {
        for (JsonNode tag : note.path("tags")) if (tags.contains(tag.asText())) return true;
        return false;
    }

    static boolean inRegion(BackendServer s, ObjectNode note, JsonNode region) {
        JsonNode location = note.path("location");
        if (location.has("cc") && BackendServer.inRegion(region, location.path("city").asText(), location.path("cc").asText())) return true;
        ObjectNode spot = s.spots.get(note.path("wroteAtSpot").path("_id").asText());
        if (spot != null && BackendServer.inRegion(region, spot.path("city").asText(), spot.path("location").path("cc").asText())) return true;
        ObjectNode plan = s.plans.get(note.path("wroteAtPlan").path("_id").asText());
        return (plan != null && Plans.inRegion(s, plan, region)) || "global".equals(region.path("serviceType").asText());
    }

    /** The fields of a post that lists show. */
    static ObjectNode summary(BackendServer s, ObjectNode note, Http.Request r) {
        ObjectNode summary = view(s, note, r);
        ObjectNode main = summary.putObject("mainContent");
        main.set("image", mainImage(note));
        main.put("text", text(note));
        return summary;
    }

    /** A whole post with its author, counts and the flags of the viewer. */
    static ObjectNode view(BackendServer s, ObjectNode note, Http.Request r) {
        ObjectNode view = note.deepCopy();
        String id = note.get("_id").asText();
        view.set("author", s.publicUser(note.path("author").path("_id").asText(), r));
        Set<String> likes = s.noteLikes.getOrDefault(id, new HashSet<String>());
        view.put("likeCount", likes.size());
        int comments = 0;
        for (ObjectNode comment : s.comments.values()) if (id.equals(comment.path("discussionId").asText())) comments++;
        view.put("commentCount", comments);
        view.put("isAlreadyLike", r.userId != null && likes.contains(r.userId));
        view.put("sharedByInfluencer", r.userId != null && s.shares.getOrDefault(r.userId, new HashSet<String>()).contains("post:" + id));
        ObjectNode spot = s.spots.get(note.path("wroteAtSpot").path("_id").asText());
        if (spot != null) view.set("wroteAtSpot", Spots.summary(s, spot, r));
        ObjectNode plan = s.plans.get(note.path("wroteAtPlan").path("_id").asText());
        if (plan != null) ((ObjectNode) view.get("wroteAtPlan")).put("name", plan.path("name").asText());
        if (!view.has("shareButtonText")) view.put("shareButtonText", "Share and earn");
        for (JsonNode cost : view.path("costs")) {
            ObjectNode named = (ObjectNode) cost;
            for (JsonNode type : s.ref.path("define").path("costType")) {
                if (type.path("value").asInt() == cost.path("moneyUsage").asInt()) named.put("moneyUsageName", type.path("name").asText());
            }
            for (JsonNode currency : s.ref.path("currencies")) {
                if (currency.path("value").asInt() == cost.path("moneyType").asInt()) named.put("currencyName", currency.path("currency").asText());
            }
            named.put("formatedMoney", String.format("%,.0f", cost.path("money").asDouble()));
        }
        return view;
    }

    /** What a link in a post shows: this service's own plans, places and posts, a video, or a page. */
    static ObjectNode preview(BackendServer s, String url, Http.Request r) {
        ObjectNode preview = s.obj();
        preview.put("url", url);
        Matcher youtube = Pattern.compile("(?:youtu\\.be/|youtube\\.com/watch\\?v=|youtube\\.com/embed/)([\\w-]{6,})").matcher(url);
        if (youtube.find()) {
            preview.put("type", "youtube").put("id", youtube.group(1));
            return preview;
        }
        String path = "";
        try {
            path = new URI(url).getPath();
        } catch (Exception ignored) {
        }
        Matcher own = Pattern.compile("/(plan|spot|post)/([^/]+)/?").matcher(path == null ? "" : path);
        if (own.matches()) {
            String id = own.group(2);
            ObjectNode data = preview.putObject("data");
            preview.put("type", own.group(1)).put("id", id);
            if (own.group(1).equals("plan") && s.plans.containsKey(id)) {
                ObjectNode plan = Plans.summary(s, s.plans.get(id), r);
                preview.put("title", plan.path("name").asText());
                preview.set("image", plan.get("planImg"));
                data.put("country", plan.path("countriesText").asText()).put("maxDay", plan.path("maxDay").asInt()).put("tourState", plan.path("tourState").asText());
                return preview;
            }
            if (own.group(1).equals("spot") && s.spots.containsKey(id)) {
                ObjectNode spot = Spots.summary(s, s.spots.get(id), r);
                preview.put("title", spot.path("name").asText()).put("description", spot.path("shortDesc").asText());
                preview.set("image", spot.path("spotImages").path(0));
                data.set("cat1", spot.get("cat1"));
                data.put("city", spot.path("city").asText()).put("popularity", spot.path("popularity").asInt()).put("noteCount", spot.path("noteCount").asInt());
                return preview;
            }
            if (own.group(1).equals("post") && s.notes.containsKey(id)) {
                ObjectNode note = s.notes.get(id);
                preview.put("title", title(note)).put("description", text(note));
                preview.set("image", mainImage(note));
                data.put("nickname", s.publicUser(note.path("author").path("_id").asText(), r).path("nickname").asText()).put("type", note.path("type").asInt());
                return preview;
            }
            throw Http.fail("This content does not exist.");
        }
        return website(s, url, preview);
    }

    /** Reads the title, description and image that a web page gives of itself. */
    static ObjectNode website(BackendServer s, String url, ObjectNode preview) {
        preview.put("type", "website");
        String host;
        try {
            host = new URI(url).getHost();
        } catch (Exception e) {
            throw Http.fail("This is not a web address.");
        }
        if (host == null) throw Http.fail("This is not a web address.");
        preview.put("title", host).put("description", "");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream input = connection.getInputStream()) {
                String html = new String(Http.readAll(input), StandardCharsets.UTF_8);
                Matcher title = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
                if (title.find() && !title.group(1).trim().isEmpty()) preview.put("title", title.group(1).trim());
                String description = meta(html, "og:description");
                if (description == null) description = meta(html, "description");
                if (description != null) preview.put("description", description);
                String image = meta(html, "og:image");
                if (image != null) preview.putObject("image").putObject("original").put("src", image).put("width", 0).put("height", 0);
            }
        } catch (Exception ignored) {
        }
        return preview;
    }

    static String meta(String html, String name) {
        Matcher m = Pattern.compile("<meta[^>]+(?:property|name)=\"" + Pattern.quote(name) + "\"[^>]+content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }
}
