/* Part of the backend replacement (stubs/server): places, their images, the wish and been
 * boards, hotel prices, and the place search, geocoding and site map. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Spots {
    private Spots() { }

    static final String[] EDITABLE = {"close", "cost", "defaultDuration", "link", "open", "phone", "shortDesc", "way", "spotImages"};

    static void register(final BackendServer s) {
        Http h = s.http;
        h.route("GET", "/spots", r -> {
            ObjectNode data = s.obj();
            ArrayNode result = data.putArray("spots");
            for (ObjectNode spot : BackendServer.slice(find(s, r), r.intParam("offset", 0), r.intParam("size", 20))) {
                ObjectNode summary = summary(s, spot, r);
                if (spot.has("meters")) ((ObjectNode) summary.get("location")).put("meters", distanceText(spot.get("meters").asDouble()));
                if ("true".equals(r.param("addHotelInfos")) && spot.has("otas")) {
                    summary.putObject("hotelInfo").set("otas", prices(s, spot, r.param("checkInDate"), r.param("checkOutDate"), r.param("rooms"), r));
                }
                result.add(summary);
                spot.remove("meters");
            }
            return data;
        });
        h.route("GET", "/spot", r -> full(s, spot(s, r.param("id", "")), r));
        h.route("POST", "/spot", r -> {
            String user = r.requireUser();
            JsonNode body = r.body();
            if (body.path("name").asText("").trim().isEmpty()) throw Http.fail("Enter the name of the place.");
            if (!body.path("location").path("loc").has("coordinates")) throw Http.fail("Choose where the place is.");
            ObjectNode spot = body.deepCopy();
            String id = BackendServer.newId();
            spot.put("_id", id);
            if (spot.path("city").isNull() || !spot.has("city")) spot.put("city", body.path("location").path("city").asText(""));
            spot.put("popularity", 0);
            spot.put("referenceCount", 0);
            spot.set("founder", s.publicUser(user, r));
            ArrayNode images = spot.putArray("spotImages");
            for (JsonNode image : body.path("spotImages")) images.add(owned(s, image, user, r));
            spot.put("createdAt", BackendServer.now());
            s.spots.put(id, spot);
            ObjectNode data = s.obj();
            data.put("_id", id);
            return data;
        });
        h.route("PUT", "/spot", r -> {
            String user = r.requireUser();
            ObjectNode spot = spot(s, r.param("id", ""));
            JsonNode body = r.body();
            for (String field : EDITABLE) {
                if (!body.has(field)) continue;
                if (field.equals("spotImages")) {
                    // a stored image keeps the owner it has, or none; only a new upload gets the uploader
                    Map<String, JsonNode> stored = new HashMap<>();
                    for (JsonNode image : spot.path(field)) stored.put(s.image(image, r).path("original").path("src").asText(), image);
                    ArrayNode images = s.arr();
                    for (JsonNode image : body.get(field)) {
                        JsonNode before = stored.get(image.path("original").path("src").asText());
                        JsonNode owner = before == null ? s.publicUser(user, r) : before.get("owner");
                        ObjectNode copy = image.deepCopy();
                        copy.remove("owner");
                        if (owner != null) copy.set("owner", owner);
                        images.add(copy);
                    }
                    spot.set(field, images);
                } else if (field.equals("defaultDuration")) {
                    spot.put(field, body.get(field).asInt());
                } else {
                    spot.set(field, body.get(field));
                }
            }
            return full(s, spot, r);
        });
        h.route("POST", "/spotimages", r -> {
            r.requireUser();
            return Routes.uploaded(s, Routes.upload(s, r, "filename"));
        });
        h.route("POST", "/favorspot/{verb}", r -> {
            String user = r.requireUser();
            String type = r.body().path("type").asText();
            if (!type.equals("wish") && !type.equals("been")) throw Http.fail("Unknown board: " + type);
            ObjectNode spot = spot(s, r.body().path("spotId").asText());
            Set<String> board = s.favorSpots.computeIfAbsent(user + ":" + type, k -> new HashSet<>());
            if (r.pathParam("verb").equals("add")) {
                if (board.add(spot.get("_id").asText()) && type.equals("wish")) {
                    s.notify(spot.path("founder").path("_id").asText(), user, 2, spot.get("_id").asText(), "{{0}} wished to visit your place {{1}}.", spot.path("name").asText(), r);
                }
            } else if (r.pathParam("verb").equals("remove")) {
                board.remove(spot.get("_id").asText());
            } else {
                throw Http.fail("Unknown action: " + r.pathParam("verb"));
            }
            return s.obj();
        });
        h.route("GET", "/favorspots", r -> {
            Map<String, ObjectNode> boards = new LinkedHashMap<>();
            for (String id : s.favorSpots.getOrDefault(r.param("userId", "") + ":wish", new HashSet<String>())) {
                ObjectNode spot = s.spots.get(id);
                if (spot == null) continue;
                String cc = spot.path("location").path("cc").asText();
                ObjectNode board = boards.computeIfAbsent(cc, k -> {
                    ObjectNode b = s.obj();
                    b.put("cc", k);
                    b.put("country", s.ref.path("define").path("country").path(k).asText(k));
                    b.put("spotCount", 0);
                    b.putArray("images");
                    return b;
                });
                board.put("spotCount", board.get("spotCount").asInt() + 1);
                JsonNode first = spot.path("spotImages").path(0);
                if (!first.isMissingNode() && board.get("images").size() < 4) ((ArrayNode) board.get("images")).addObject().set("imgSrc", s.image(first, r));
            }
            ArrayNode result = s.arr();
            for (ObjectNode board : boards.values()) result.add(board);
            return result;
        });
        h.route("GET", "/hotel", r -> {
            ObjectNode spot = spot(s, r.param("spotId", ""));
            if (!spot.has("otas")) throw Http.fail("This place takes no bookings.");
            return prices(s, spot, r.param("checkInDate"), r.param("checkOutDate"), r.param("rooms"), r);
        });
        h.route("GET", "/autocomplete/place", r -> {
            ArrayNode result = s.arr();
            String text = r.param("text", "");
            for (JsonNode place : s.ref.path("geocodes")) {
                if (BackendServer.contains(place.path("name").asText(), text)) result.addObject().put("description", place.path("name").asText() + ", " + country(s, place.path("cc").asText()));
            }
            for (ObjectNode spot : s.spots.values()) {
                if (BackendServer.contains(spot.path("name").asText(), text)) result.addObject().put("description", spot.path("name").asText() + ", " + spot.path("city").asText());
            }
            return result;
        });
        h.route("GET", "/autocomplete/city", r -> {
            ArrayNode result = s.arr();
            String text = r.param("text", "");
            for (JsonNode city : s.cities()) {
                if (!BackendServer.contains(city.path("cityName").asText(), text) && !BackendServer.contains(city.path("countryName").asText(), text)) continue;
                ObjectNode item = result.addObject();
                for (String field : new String[]{"cityName", "serviceType", "countryName", "continentName"}) item.put(field, city.path(field).asText());
            }
            return result;
        });
        h.route("GET", "/autocomplete/spot", r -> {
            ArrayNode result = s.arr();
            for (ObjectNode spot : s.spots.values()) {
                if (BackendServer.contains(spot.path("name").asText(), r.param("text", ""))) result.addObject().put("id", spot.get("_id").asText()).put("name", spot.path("name").asText());
            }
            return result;
        });
        h.route("GET", "/geocode", r -> {
            double lat = Double.parseDouble(r.param("lat", "0"));
            double lng = Double.parseDouble(r.param("lng", "0"));
            JsonNode nearest = null;
            double best = 100000;
            for (JsonNode place : s.ref.path("geocodes")) {
                double d = meters(lat, lng, place.path("lat").asDouble(), place.path("lng").asDouble());
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest == null) throw Http.fail("No address was found for this point.");
            ObjectNode data = s.obj();
            data.put("address", nearest.path("name").asText() + ", " + country(s, nearest.path("cc").asText()));
            data.put("cc", nearest.path("cc").asText());
            data.put("city", nearest.path("name").asText());
            return data;
        });
        h.route("GET", "/searchText", r -> {
            ArrayNode result = s.arr();
            String text = r.param("text", "");
            for (ObjectNode spot : s.spots.values()) {
                if (BackendServer.contains(text, spot.path("name").asText()) || BackendServer.contains(spot.path("name").asText(), text)) {
                    JsonNode coordinates = spot.path("location").path("loc").path("coordinates");
                    result.addObject().putObject("geometry").putObject("location").put("lat", coordinates.path(1).asDouble()).put("lng", coordinates.path(0).asDouble());
                }
            }
            for (JsonNode place : s.ref.path("geocodes")) {
                if (BackendServer.contains(text, place.path("name").asText())) {
                    result.addObject().putObject("geometry").putObject("location").put("lat", place.path("lat").asDouble()).put("lng", place.path("lng").asDouble());
                }
            }
            return result;
        });
        h.route("GET", "/sitemap", r -> {
            Map<String, ObjectNode> continents = new LinkedHashMap<>();
            Map<String, ObjectNode> countries = new HashMap<>();
            for (JsonNode city : s.cities()) {
                String continent = city.path("continentName").asText();
                ObjectNode c = continents.computeIfAbsent(continent, k -> {
                    ObjectNode n = s.obj();
                    n.put("continentName", k).put("serviceType", "");
                    n.putArray("countries");
                    return n;
                });
                ObjectNode country = countries.computeIfAbsent(city.path("countryName").asText(), k -> {
                    ObjectNode n = ((ArrayNode) c.get("countries")).addObject();
                    n.put("countryName", k).put("serviceType", "");
                    n.putArray("cities");
                    return n;
                });
                ((ArrayNode) country.get("cities")).addObject().put("cityName", city.path("cityName").asText()).put("serviceType", city.path("serviceType").asText());
            }
            ArrayNode result = s.arr();
            for (ObjectNode continent : continents.values()) result.add(continent);
            return result;
        });
        h.route("POST", "/spotreport", r -> {
            String user = r.requireUser();
            spot(s, r.body().path("spotId").asText());
            ObjectNode report = r.body().deepCopy();
            report.put("targetType", "spot").put("targetId", r.body().path("spotId").asText()).put("reporter", user);
            s.reports.add(report);
            return s.obj();
        });
    }

    static ObjectNode spot(BackendServer s, String id) {
        ObjectNode spot = s.spots.get(id);
        if (spot == null) throw Http.fail("This place does not exist.");
        return spot;
    }

    static String country(BackendServer s, String cc) {
        return s.ref.path("define").path("country").path(cc).asText(cc);
    }

    static JsonNode owned(BackendServer s, JsonNode image, String user, Http.Request r) {
        ObjectNode copy = image.deepCopy();
        if (!copy.has("owner")) copy.set("owner", s.publicUser(user, r));
        return copy;
    }

    /** How far around a point a list that names no distance looks. */
    static final double NEARBY_METERS = 30000;

    /** The places a list asks for: filtered, ranked and, around a point, measured. */
    static List<ObjectNode> find(BackendServer s, Http.Request r) throws Exception {
        JsonNode location = r.param("location") == null ? null : Http.JSON.readTree(r.param("location"));
        double radius = location == null ? -1 : location.path("d").asDouble(r.intParam("distance", -1));
        // a point with no distance asks for the spots around it
        if (location != null && radius <= 0) radius = NEARBY_METERS;
        JsonNode region = s.searchRegion(r);
        Set<String> board = null;
        String boardCc = null;
        if (r.param("scrapBoard") != null) {
            JsonNode scrap = Http.JSON.readTree(r.param("scrapBoard"));
            String owner = scrap.path("userId").asText();
            String type = scrap.path("type").asText("all");
            board = new HashSet<>();
            if (!type.equals("been")) board.addAll(s.favorSpots.getOrDefault(owner + ":wish", new HashSet<String>()));
            if (!type.equals("wish")) board.addAll(s.favorSpots.getOrDefault(owner + ":been", new HashSet<String>()));
            boardCc = scrap.path("cc").asText(null);
        }
        List<String> notIds = new ArrayList<>(r.params("notSpotIds"));
        if (r.param("notSpotId") != null) notIds.add(r.param("notSpotId"));
        String cat1 = r.param("cat1");
        String cat2 = r.param("cat2");
        String name = r.param("searchByName");
        boolean onlyBooking = "true".equals(r.param("onlyEnableBooking"));
        final Map<String, Integer> together = together(s, r.param("linkWithSpotIdForOneDay"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode spot : s.spots.values()) {
            String id = spot.get("_id").asText();
            if (notIds.contains(id)) continue;
            if (cat1 != null && !cat1.equals(spot.path("cat1").asText())) continue;
            if (cat2 != null && !cat2.equals(spot.path("cat2").asText())) continue;
            if (!BackendServer.contains(spot.path("name").asText(), name)) continue;
            if (onlyBooking && !spot.has("otas")) continue;
            if (board != null && (!board.contains(id) || (boardCc != null && !boardCc.equals(spot.path("location").path("cc").asText())))) continue;
            if (region != null && !BackendServer.inRegion(region, spot.path("city").asText(), spot.path("location").path("cc").asText())) continue;
            if (location != null) {
                JsonNode coordinates = spot.path("location").path("loc").path("coordinates");
                double d = meters(location.path("lat").asDouble(), location.path("lng").asDouble(), coordinates.path(1).asDouble(), coordinates.path(0).asDouble());
                if (radius > 0 && d > radius) continue;
                spot.put("meters", d);
            }
            found.add(spot);
        }
        String sortBy = r.param("sortBy", "score");
        if (sortBy.equals("distance") && location != null) {
            found.sort((a, b) -> Double.compare(a.get("meters").asDouble(), b.get("meters").asDouble()));
        } else if (sortBy.equals("referenceCount")) {
            found.sort((a, b) -> Integer.compare(references(s, b), references(s, a)));
        } else {
            found.sort((a, b) -> {
                int byLink = Integer.compare(together.getOrDefault(b.get("_id").asText(), 0), together.getOrDefault(a.get("_id").asText(), 0));
                return byLink != 0 ? byLink : Integer.compare(b.path("popularity").asInt(), a.path("popularity").asInt());
            });
        }
        return found;
    }

    /** How often each place stands on the same plan day as the given one. */
    static Map<String, Integer> together(BackendServer s, String spotId) {
        Map<String, Integer> counts = new HashMap<>();
        if (spotId == null) return counts;
        for (ObjectNode plan : s.plans.values()) {
            for (JsonNode day : plan.path("events")) {
                Set<String> ids = new HashSet<>();
                for (JsonNode event : day) if (event.has("spotId")) ids.add(event.get("spotId").asText());
                if (!ids.contains(spotId)) continue;
                for (String id : ids) counts.merge(id, 1, Integer::sum);
            }
        }
        return counts;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(double meters) {
        return meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000);
    }

    static int references(BackendServer s, ObjectNode spot) {
        int count = spot.path("referenceCount").asInt();
        for (ObjectNode plan : s.plans.values()) if (Plans.spotIds(plan).contains(spot.get("_id").asText())) count++;
        return count;
    }

    static int count(BackendServer s, String spotId, String board) {
        int count = 0;
        for (Map.Entry<String, Set<String>> entry : s.favorSpots.entrySet()) {
            if (entry.getKey().endsWith(":" + board) && entry.getValue().contains(spotId)) count++;
        }
        return count;
    }

    /** The prices of each booking partner of a hotel for the stay and rooms asked for. */
    static ArrayNode prices(BackendServer s, ObjectNode spot, String checkIn, String checkOut, String rooms, Http.Request r) throws Exception {
        long nights = 1;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            nights = Math.max(1, (format.parse(checkOut).getTime() - format.parse(checkIn).getTime()) / (24L * 3600 * 1000));
        } catch (Exception ignored) {
        }
        int roomCount = 1;
        if (rooms != null && !rooms.isEmpty()) roomCount = Math.max(1, Http.JSON.readTree(rooms).size());
        ArrayNode result = s.arr();
        for (JsonNode ota : spot.path("otas")) {
            double cost = ota.path("nightlyRate").asDouble() * nights * roomCount;
            ObjectNode item = result.addObject();
            item.put("source", ota.path("source").asText());
            item.put("formattedCost", String.format("$%,.0f", cost));
            item.put("formattedCashBack", String.format("$%,.2f", cost * ota.path("cashBackRate").asDouble()));
            item.put("logoImage", r.baseUrl + ota.path("logoImage").asText());
            item.put("landingURL", ota.path("landingURL").asText() + "?checkIn=" + checkIn + "&checkOut=" + checkOut + "&rooms=" + roomCount);
            item.put("reviewScore", ota.path("reviewScore").asDouble());
            item.put("starRating", ota.path("starRating").asInt());
        }
        return result;
    }

    static ArrayNode images(BackendServer s, JsonNode images, Http.Request r) {
        ArrayNode result = s.arr();
        for (JsonNode image : images) result.add(s.image(image, r));
        return result;
    }

    /** The fields of a place that lists, maps and plan events show. */
    static ObjectNode summary(BackendServer s, ObjectNode spot, Http.Request r) {
        ObjectNode summary = s.obj();
        for (String field : new String[]{"_id", "name", "cat1", "cat2", "shortDesc", "city", "popularity", "otas"}) {
            if (spot.has(field)) summary.set(field, spot.get(field));
        }
        summary.set("location", spot.path("location").deepCopy());
        summary.put("category2Name", category2Name(s, spot));
        summary.set("spotImages", images(s, spot.path("spotImages"), r));
        counts(s, spot, summary, r);
        return summary;
    }

    /** A whole place with its counts and the flags of the viewer. */
    static ObjectNode full(BackendServer s, ObjectNode spot, Http.Request r) {
        ObjectNode full = spot.deepCopy();
        full.set("spotImages", images(s, spot.path("spotImages"), r));
        full.put("category2Name", category2Name(s, spot));
        String founder = spot.path("founder").path("_id").asText();
        if (s.users.containsKey(founder)) full.set("founder", s.publicUser(founder, r));
        else ((ObjectNode) full.with("founder")).set("profileImg", s.defaultImage("user", r));
        counts(s, spot, full, r);
        String id = spot.get("_id").asText();
        full.put("isAlreadyWish", r.userId != null && s.favorSpots.getOrDefault(r.userId + ":wish", new HashSet<String>()).contains(id));
        full.put("isAlreadyBeen", r.userId != null && s.favorSpots.getOrDefault(r.userId + ":been", new HashSet<String>()).contains(id));
        full.put("sharedByInfluencer", r.userId != null && s.shares.getOrDefault(r.userId, new HashSet<String>()).contains("spot:" + id));
        if (!full.has("shareButtonText")) full.put("shareButtonText", "Share and earn");
        return full;
    }

    static String category2Name(BackendServer s, ObjectNode spot) {
        for (JsonNode category : s.ref.path("define").path("category")) {
            for (JsonNode sub : category.path("category2")) if (sub.path("_id").asText().equals(spot.path("cat2").asText())) return sub.path("name").asText();
        }
        return "";
    }

    static void counts(BackendServer s, ObjectNode spot, ObjectNode into, Http.Request r) {
        String id = spot.get("_id").asText();
        int notes = 0;
        for (ObjectNode note : s.notes.values()) if (id.equals(note.path("wroteAtSpot").path("_id").asText())) notes++;
        into.put("noteCount", notes);
        into.put("wishCount", count(s, id, "wish"));
        into.put("beenCount", count(s, id, "been"));
        into.put("likeCount", count(s, id, "wish"));
        into.put("referenceCount", references(s, spot));
    }
}
