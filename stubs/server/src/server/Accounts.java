/* Part of the backend replacement (stubs/server): user pages and pictures, notices, the main
 * page's curation, cash back, points, the payout account and campaigns. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Accounts {
    private Accounts() { }

    static final String[] PRIVATE = {"email", "tel", "bankCode", "bankName", "accountNumber", "accountName", "residentRegistrationNumber",
            "formattedTotalCashBack", "formattedTotalWbp", "newMyNoticeCount", "stateConnectedEmail", "approvalTravelWriter", "refWriterUrl"};
    static final String[] ACCOUNT = {"tel", "bankCode", "accountNumber", "accountName", "residentRegistrationNumber"};

    static void register(final BackendServer s) {
        Http h = s.http;
        h.route("GET", "/users/id/{id}", r -> {
            ObjectNode user = s.privateUser(r.pathParam("id"), r);
            if (!r.pathParam("id").equals(r.userId)) for (String field : PRIVATE) user.remove(field);
            return user;
        });
        h.route("POST", "/profileUpload", r -> {
            s.user(r.requireUser()).set("profileImg", Routes.upload(s, r, "files[]"));
            return s.obj();
        });
        h.route("POST", "/background", r -> {
            s.user(r.requireUser()).set("backImg", Routes.upload(s, r, "files[]"));
            return s.obj();
        });
        h.route("GET", "/mynotices", r -> {
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("myNotices");
            for (ObjectNode notice : BackendServer.page(notices(s, r), r.intParam("pageNum", 0), r.intParam("perPage", 100))) result.add(notice);
            return data;
        });
        h.route("PUT", "/mynotice/{id}", r -> {
            List<ObjectNode> notices = notices(s, r);
            boolean found = false;
            for (ObjectNode notice : notices) {
                if (notice.get("_id").asText().equals(r.pathParam("id"))) {
                    notice.put("confirm", true);
                    found = true;
                }
            }
            if (!found) throw Http.fail("This notice does not exist.");
            return unread(s, notices);
        });
        h.route("PUT", "/user/mynotice", r -> {
            for (ObjectNode notice : notices(s, r)) notice.put("confirm", true);
            return s.obj();
        });
        h.route("GET", "/newmynotice/count", r -> unread(s, notices(s, r)));
        h.route("GET", "/mainpage/curation", r -> curation(s, r));
        h.route("GET", "/cashBackPartnerGroups", r -> {
            ArrayNode groups = s.ref.get("cashBackPartnerGroups").deepCopy();
            for (JsonNode group : groups) for (JsonNode partner : group.path("partners")) ((ObjectNode) partner).set("image", s.image(partner.get("image"), r));
            return groups;
        });
        h.route("POST", "/cashBackRequest", r -> {
            ObjectNode user = connected(s, r);
            JsonNode partner = null;
            for (JsonNode group : s.ref.path("cashBackPartnerGroups")) {
                for (JsonNode p : group.path("partners")) if (p.path("_id").asText().equals(r.body().path("partnerId").asText())) partner = p;
            }
            if (partner == null) throw Http.fail("This partner does not exist.");
            List<String> info = new ArrayList<>();
            JsonNode fields = partner.path("localizedReservationInfo");
            for (int i = 0; i < fields.size(); i++) {
                String value = r.body().path("reservationInfo").path("field" + i).asText("").trim();
                if (value.isEmpty()) throw Http.fail("Enter the " + fields.get(i).path("name").asText().toLowerCase() + ".");
                info.add(fields.get(i).path("name").asText() + ": " + value);
            }
            ObjectNode request = s.obj();
            request.put("formattedRequestedDate", BackendServer.now().split("T")[0]);
            request.put("formattedReservationInfo", partner.path("name").asText() + " / " + String.join(", ", info));
            request.put("formattedRequestState", "Requested");
            request.put("formattedCashBack", "-");
            request.put("formattedPaymentDate", "-");
            s.cashBackRequests.computeIfAbsent(user.get("_id").asText(), k -> new ArrayList<>()).add(0, request);
            return s.obj();
        });
        h.route("GET", "/myCashBackRequests", r -> {
            ArrayNode result = s.arr();
            for (ObjectNode request : BackendServer.page(s.cashBackRequests.getOrDefault(r.requireUser(), new ArrayList<ObjectNode>()), r.intParam("pageNum", 0), r.intParam("perPage", 20))) {
                result.add(request);
            }
            return result;
        });
        h.route("GET", "/myCashBacks", r -> ledger(s, s.cashBacks, r, "formattedInc", "cashBackDetail", "formattedTotal"));
        h.route("GET", "/myWishBeenPoints", r -> ledger(s, s.points, r, "formattedIncWbp", "pointDetail", "formattedTotalWbp"));
        h.route("PUT", "/users/cashBackToAccountTransfer", r -> transfer(s, r, s.cashBacks, r.body().path("cashBack").asDouble(), "Cash back"));
        h.route("PUT", "/users/wishBeenPointToAccountTransfer", r -> transfer(s, r, s.points, r.body().path("points").asDouble(), "Points"));
        h.route("PUT", "/user/account", r -> {
            ObjectNode user = s.user(r.requireUser());
            for (String field : ACCOUNT) if (r.body().has(field)) user.put(field, r.body().get(field).asText());
            if (r.body().has("bankCode")) {
                JsonNode bank = s.ref.path("bankCodes").get(r.body().get("bankCode").asText());
                if (bank == null) throw Http.fail("Choose a bank from the list.");
                user.put("bankName", bank.asText());
            }
            return s.obj();
        });
        h.route("GET", "/bankCodes", r -> s.ref.get("bankCodes"));
        h.route("GET", "/campaigns", r -> {
            List<JsonNode> campaigns = new ArrayList<>();
            for (JsonNode campaign : s.ref.path("campaigns")) campaigns.add(campaign);
            ArrayNode result = s.arr();
            for (JsonNode campaign : BackendServer.page(campaigns, r.intParam("pageNum", 0), r.intParam("perPage", 20))) {
                ObjectNode copy = campaign.deepCopy();
                String image = copy.path("content").path("imageUrl").asText();
                if (image.startsWith("/")) ((ObjectNode) copy.get("content")).put("imageUrl", r.baseUrl + image);
                result.add(copy);
            }
            return result;
        });
        h.route("GET", "/camp/{id}", r -> {
            String id = r.pathParam("id");
            boolean known = false;
            for (JsonNode campaign : s.ref.path("campaigns")) known |= campaign.path("_id").asText().equals(id);
            if (!known) throw Http.fail("This campaign does not exist.");
            s.campaignClicks.merge(id, 1, Integer::sum);
            return s.obj();
        });
    }

    static List<ObjectNode> notices(BackendServer s, Http.Request r) {
        return s.notices.computeIfAbsent(r.requireUser(), k -> new ArrayList<>());
    }

    static ObjectNode unread(BackendServer s, List<ObjectNode> notices) {
        int count = 0;
        for (ObjectNode notice : notices) if (!notice.path("confirm").asBoolean()) count++;
        ObjectNode data = s.obj();
        data.put("newMyNoticeCount", count);
        return data;
    }

    /** Cash back and points are paid to users whose email address is verified. */
    static ObjectNode connected(BackendServer s, Http.Request r) {
        ObjectNode user = s.user(r.requireUser());
        if (!"connected".equals(user.path("stateConnectedEmail").asText())) throw Http.fail("Verify your email address first.");
        return user;
    }

    static ArrayNode ledger(BackendServer s, Map<String, List<ObjectNode>> ledgers, Http.Request r, String inc, String detail, String total) {
        List<ObjectNode> entries = new ArrayList<>(ledgers.getOrDefault(connected(s, r).get("_id").asText(), new ArrayList<ObjectNode>()));
        ArrayNode result = s.arr();
        double running = 0;
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode entry : entries) {
            running += entry.path("inc").asDouble();
            ObjectNode row = s.obj();
            row.put("formattedDate", entry.path("date").asText().split("T")[0]);
            row.put(inc, String.format("%,.2f", entry.path("inc").asDouble()));
            row.put(detail, entry.path("detail").asText());
            row.put(total, String.format("%,.2f", running));
            rows.add(0, row);
        }
        for (ObjectNode row : BackendServer.page(rows, r.intParam("pageNum", 0), r.intParam("perPage", 20))) result.add(row);
        return result;
    }

    /** Pays out part of a balance to the user's bank account. */
    static Object transfer(BackendServer s, Http.Request r, Map<String, List<ObjectNode>> ledgers, double amount, String what) {
        ObjectNode user = connected(s, r);
        String id = user.get("_id").asText();
        if (user.path("bankCode").asText("").isEmpty() || user.path("accountNumber").asText("").isEmpty()) throw Http.fail("Save your bank account first.");
        if (amount <= 0 || amount > BackendServer.sum(ledgers.get(id), "inc")) throw Http.fail(what + " is not enough for this transfer.");
        s.credit(ledgers, id, -amount, "Transfer to " + user.path("bankName").asText() + " " + user.path("accountNumber").asText());
        return s.obj();
    }

    /** The main page of a city or of the whole service, or the tips of one of its tags. */
    static ObjectNode curation(BackendServer s, Http.Request r) {
        String serviceType = r.param("serviceType");
        JsonNode service = serviceType != null ? s.service(serviceType) : s.region(r.param("searchByRegion"));
        if (service == null && r.param("searchByRegion") == null) throw Http.fail("This city is not served.");
        String region = service == null ? "" : service.path("serviceType").asText();
        String text = r.param("searchByContent");
        ObjectNode data = s.obj();
        int perPage = r.intParam("perPage", 10);
        if (r.param("curationTag") != null) {
            List<JsonNode> tips = tips(s, region, r.param("curationTag"), text);
            ArrayNode list = data.putArray("specialTips");
            for (JsonNode tip : BackendServer.page(tips, r.intParam("pageNum", 0), perPage)) list.add(tip(s, tip, r));
            return data;
        }
        if ("Y".equals(r.param("cityYn")) && service != null) {
            ObjectNode city = service.deepCopy();
            JsonNode title = city.has("titleImage") ? city.get("titleImage") : null;
            if (title == null) {
                for (ObjectNode spot : s.spots.values()) {
                    if (title == null && BackendServer.inRegion(service, spot.path("city").asText(), spot.path("location").path("cc").asText())) title = spot.path("spotImages").path(0);
                }
            }
            city.set("titleImage", title == null || title.isMissingNode() ? s.defaultImage("plan", r) : s.image(title, r));
            data.set("cityInfo", city);
        }
        if ("Y".equals(r.param("bannerYn"))) {
            ObjectNode banners = data.putObject("introBanners");
            ArrayNode images = banners.putArray("images");
            for (JsonNode banner : s.ref.path("introBanners").path("images")) {
                ObjectNode copy = banner.deepCopy();
                copy.set("image", s.image(banner.get("image"), r));
                copy.put("url", s.link(banner.path("url").asText(), r));
                images.add(copy);
            }
        }
        if ("Y".equals(r.param("specialTipsYn"))) {
            ObjectNode byTag = data.putObject("specialTipsByTag");
            ArrayNode all = byTag.putArray("all");
            for (JsonNode tip : BackendServer.slice(tips(s, region, "", text), 0, perPage)) all.add(tip(s, tip, r));
            for (JsonNode tag : service == null ? s.arr() : service.path("specialTipTags")) {
                ArrayNode list = byTag.putArray(tag.path("_id").asText());
                for (JsonNode tip : BackendServer.slice(tips(s, region, tag.path("_id").asText(), text), 0, perPage)) list.add(tip(s, tip, r));
            }
        }
        String regionName = service == null ? r.param("searchByRegion") : region;
        if ("Y".equals(r.param("planYn"))) {
            Http.Request query = sub(r, regionName, text);
            ArrayNode plans = data.putArray("plans");
            for (ObjectNode plan : BackendServer.slice(Plans.find(s, query), 0, r.intParam("planPerPage", 10))) plans.add(Plans.summary(s, plan, r));
        }
        if ("Y".equals(r.param("noteYn"))) {
            ArrayNode notes = data.putArray("notes");
            for (ObjectNode note : BackendServer.slice(Notes.find(s, sub(r, regionName, text)), 0, r.intParam("notePerPage", 10))) notes.add(Notes.summary(s, note, r));
        }
        if ("Y".equals(r.param("spotYn"))) {
            String[] lists = {"attractions", "foods", "sleeps"};
            for (int cat = 0; cat < lists.length; cat++) {
                Http.Request query = sub(r, regionName, null);
                if (text != null) query.query.put("searchByName", java.util.Collections.singletonList(text));
                query.query.put("cat1", java.util.Collections.singletonList(String.valueOf(cat)));
                ArrayNode spots = data.putArray(lists[cat]);
                try {
                    for (ObjectNode spot : BackendServer.slice(Spots.find(s, query), 0, r.intParam("spotPerPage", 10))) spots.add(Spots.summary(s, spot, r));
                } catch (Exception e) {
                    throw Http.fail(e.getMessage());
                }
            }
        }
        return data;
    }

    /** A request for one list of the main page, with the region and the search text of the page. */
    static Http.Request sub(Http.Request r, String region, String text) {
        Http.Request query = new Http.Request();
        query.userId = r.userId;
        query.baseUrl = r.baseUrl;
        if (region != null && !region.isEmpty()) query.query.put("searchByRegion", java.util.Collections.singletonList(region));
        if (text != null) query.query.put("searchByContent", java.util.Collections.singletonList(text));
        query.query.put("sortBy", java.util.Collections.singletonList("popular"));
        return query;
    }

    static List<JsonNode> tips(BackendServer s, String serviceType, String tag, String text) {
        List<JsonNode> tips = new ArrayList<>();
        for (JsonNode tip : s.ref.path("specialTips")) {
            if (!serviceType.isEmpty() && !serviceType.equals(tip.path("serviceType").asText())) continue;
            if (!tag.isEmpty() && !tag.equals(tip.path("tag").asText())) continue;
            if (!BackendServer.contains(tip.path("title").asText(), text)) continue;
            tips.add(tip);
        }
        return tips;
    }

    static ObjectNode tip(BackendServer s, JsonNode tip, Http.Request r) {
        ObjectNode copy = tip.deepCopy();
        copy.set("image", s.image(tip.get("image"), r));
        copy.put("linkUrl", s.link(tip.path("linkUrl").asText(), r));
        Iterator<String> names = copy.fieldNames();
        while (names.hasNext()) if (names.next().equals("tag")) names.remove();
        return copy;
    }
}
