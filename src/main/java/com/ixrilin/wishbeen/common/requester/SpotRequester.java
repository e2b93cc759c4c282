/*
 * Builds the spot API requests: each nested class is a Requester subclass whose constructor reads
 * values from a caller map keyed by UUID and sets the request's URI, and for writes also its
 * method and body. Read requests turn map entries into a query string through a UUID-to-name table
 * and BareRequester.makeParamString, while write requests assemble a Jackson ObjectNode body.
 * Several constructors add the current locale language to the caller's own map before building the
 * URI. ImageUpload keeps the caller's map, so a later setFile rebuilds its multipart payload.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpotRequester {
    /**
     * Private constructor leaves other code no way to create the outer class; only the static
     * nested requesters are used.
     */
    private SpotRequester(Context c) {}
    /**
     * Spot search request: the constructor sets only a URI of "/spots?" plus the query string,
     * with no method or body, so the base Requester's settings apply to those.
     */
    public static class List extends Requester {
        /**
         * Keys are fresh random UUIDs each time the class loads, so callers must use these
         * constants themselves as map keys; the UUID values mean nothing across runs.
         */
        public static final UUID PARAM_OFFSET = UUID.randomUUID();
        public static final UUID PARAM_SIZE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_SPOT_NAME = UUID.randomUUID();
        public static final UUID PARAM_CATEGORY1 = UUID.randomUUID();
        public static final UUID PARAM_CATEGORY2 = UUID.randomUUID();
        public static final UUID PARAM_LOCATION = UUID.randomUUID();
        public static final UUID PARAM_DISTANCE = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_REGION = UUID.randomUUID();
        public static final UUID PARAM_SCRAP_BOARD = UUID.randomUUID();
        public static final UUID PARAM_NOT_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY = UUID.randomUUID();
        public static final UUID PARAM_NOT_SPOT_IDS = UUID.randomUUID();
        public static final UUID PARAM_ONLY_ENABLE_BOOKING = UUID.randomUUID();
        public static final UUID PARAM_ADD_HOTEL_INFOS = UUID.randomUUID();
        public static final UUID PARAM_CHECK_IN_DATE = UUID.randomUUID();
        public static final UUID PARAM_CHECK_OUT_DATE = UUID.randomUUID();
        public static final UUID PARAM_ROOMS = UUID.randomUUID();
        /**
         * Translates each PARAM_ constant to its query name, for example PARAM_SPOT_NAME to
         * searchByName, for makeParamString.
         */
        public static Map<UUID, String> mapParamKeys = new HashMap<>();
        static {
            mapParamKeys.put(PARAM_OFFSET, "offset");
            mapParamKeys.put(PARAM_SIZE, "size");
            mapParamKeys.put(PARAM_SORT_BY, "sortBy");
            mapParamKeys.put(PARAM_SPOT_NAME, "searchByName");
            mapParamKeys.put(PARAM_CATEGORY1, "cat1");
            mapParamKeys.put(PARAM_CATEGORY2, "cat2");
            mapParamKeys.put(PARAM_LOCATION, "location");
            mapParamKeys.put(PARAM_DISTANCE, "distance");
            mapParamKeys.put(PARAM_SEARCH_REGION, "searchByRegion");
            mapParamKeys.put(PARAM_SCRAP_BOARD, "scrapBoard");
            mapParamKeys.put(PARAM_NOT_SPOT_ID, "notSpotId");
            mapParamKeys.put(PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY, "linkWithSpotIdForOneDay");
            mapParamKeys.put(PARAM_NOT_SPOT_IDS, "notSpotIds");
            mapParamKeys.put(PARAM_ONLY_ENABLE_BOOKING, "onlyEnableBooking");
            mapParamKeys.put(PARAM_ADD_HOTEL_INFOS, "addHotelInfos");
            mapParamKeys.put(PARAM_CHECK_IN_DATE, "checkInDate");
            mapParamKeys.put(PARAM_CHECK_OUT_DATE, "checkOutDate");
            mapParamKeys.put(PARAM_ROOMS, "rooms");
        }
        public List(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/spots?" + BareRequester.makeParamString(mapParamKeys, p));
        }
    }
    /**
     * Single-spot lookup by id, where the language always comes from the app locale rather than
     * from the caller.
     */
    public static class Detail extends Requester {
        public static final UUID PARAM_ID = UUID.randomUUID();
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        private static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_ID, "id");
            mapParamString.put(PARAM_LANGUAGE, "language");
        }

        public Detail(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            // Writes the language into the caller's own map after super(sp, p) has run and before
            // makeParamString reads it, so the query carries a language and the caller's map keeps
            // that entry afterwards.
            p.put(PARAM_LANGUAGE,  Initializer.getInstance().locale.getCurrentParamLanguage()); //언어설정
            setUri("/spot?" + BareRequester.makeParamString(mapParamString, p));
        }
    }
    /**
     * Creates a spot with POST: only the language goes in the URI, and every other value goes in a
     * JSON body.
     */
    public static class Registeration extends Requester {
        /**
         * Private key, so only this constructor can set the language, always from the current
         * locale.
         */
        private static final UUID PARAM_LANGUAGE  = UUID.randomUUID();
        public static final UUID PARAM_NAME = UUID.randomUUID();
        public static final UUID PARAM_ADDRESS = UUID.randomUUID();
        public static final UUID PARAM_CATEGORY = UUID.randomUUID();
        public static final UUID PARAM_CATEGORY2 = UUID.randomUUID();
        public static final UUID PARAM_CITY = UUID.randomUUID();
        public static final UUID PARAM_LOCATION = UUID.randomUUID();
        public static final UUID PARAM_CLOSE = UUID.randomUUID();
        public static final UUID PARAM_COST = UUID.randomUUID();
        public static final UUID PARAM_DEFAULT_DURATION  = UUID.randomUUID();
        public static final UUID PARAM_LINK = UUID.randomUUID();
        public static final UUID PARAM_OPEN = UUID.randomUUID();
        public static final UUID PARAM_PHONE = UUID.randomUUID();
        public static final UUID PARAM_SHORT_DESC = UUID.randomUUID();
        public static final UUID PARAM_WAY = UUID.randomUUID();
        public static final UUID PARAM_SPOT_IMAGES = UUID.randomUUID();
        public Registeration(ScreenPage sp ,Map<UUID, Object> p)
        {
            super(sp ,p);
            p.put(PARAM_LANGUAGE,  Initializer.getInstance().locale.getCurrentParamLanguage()); //언어설정
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode jsonBody = mapper.createObjectNode();
            // Every scalar field is put whether or not p holds it, unlike Modification; each value
            // must be a String, or the cast throws ClassCastException.
            jsonBody.put("name", (String)p.get(PARAM_NAME));
            jsonBody.put("address", (String)p.get(PARAM_ADDRESS));
            jsonBody.put("cat1", (String)p.get(PARAM_CATEGORY));
            jsonBody.put("cat2", (String)p.get(PARAM_CATEGORY2));
            jsonBody.put("city", (String)p.get(PARAM_CITY));
            // location must already be a Jackson ObjectNode and is nested as a JSON object, not as
            // text.
            jsonBody.put("location", (ObjectNode)p.get(PARAM_LOCATION));
            jsonBody.put("close", (String)p.get(PARAM_CLOSE));
            jsonBody.put("cost", (String)p.get(PARAM_COST));
            // defaultDuration is cast to String here but to Integer in Modification, so the two
            // builders need differently typed values for the same field.
            jsonBody.put("defaultDuration", (String)p.get(PARAM_DEFAULT_DURATION ));
            jsonBody.put("link", (String)p.get(PARAM_LINK));
            jsonBody.put("open", (String)p.get(PARAM_OPEN));
            jsonBody.put("phone", (String)p.get(PARAM_PHONE));
            jsonBody.put("shortDesc", (String)p.get(PARAM_SHORT_DESC));
            jsonBody.put("way", (String)p.get(PARAM_WAY));

            // Images are optional: without an ArrayNode under PARAM_SPOT_IMAGES the body has no
            // spotImages field at all.
            if( p.get(PARAM_SPOT_IMAGES) != null) {
                jsonBody.put("spotImages", (ArrayNode) p.get(PARAM_SPOT_IMAGES));
            }

            // The language was put into p above, so this read always finds it.
            setUri("/spot?language=" + p.get(PARAM_LANGUAGE));
            setMethod("POST");
            setData(jsonBody);
        }
    }
    /**
     * Updates an existing spot with PUT, sending only the fields the caller supplied.
     */
    public static class Modification extends Requester {
        private static final UUID PARAM_LANGUAGE  = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID(); //저장하고 싶은 스팟
        public static final UUID PARAM_CLOSE = UUID.randomUUID();
        public static final UUID PARAM_COST = UUID.randomUUID();
        public static final UUID PARAM_DEFAULT_DURATION  = UUID.randomUUID();
        public static final UUID PARAM_LINK = UUID.randomUUID();
        public static final UUID PARAM_OPEN = UUID.randomUUID();
        public static final UUID PARAM_PHONE = UUID.randomUUID();
        public static final UUID PARAM_SHORT_DESC = UUID.randomUUID();
        public static final UUID PARAM_WAY = UUID.randomUUID();
        private static Map<UUID, String> mapParamString;

        public Modification(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            p.put(PARAM_LANGUAGE,  Initializer.getInstance().locale.getCurrentParamLanguage()); //언어설정
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            // Each field is written only when its entry is non-null; a map holding only
            // PARAM_PHONE yields a body with just phone.
            if(p.get(PARAM_CLOSE) != null)
                jsonBody.put("close", (String)p.get(PARAM_CLOSE));
            if(p.get(PARAM_COST) != null)
                jsonBody.put("cost", (String)p.get(PARAM_COST));
            if(p.get(PARAM_DEFAULT_DURATION) != null)
                jsonBody.put("defaultDuration", (Integer)p.get(PARAM_DEFAULT_DURATION));
            if(p.get(PARAM_LINK) != null)
                jsonBody.put("link", (String)p.get(PARAM_LINK));
            if(p.get(PARAM_OPEN) != null)
                jsonBody.put("open", (String)p.get(PARAM_OPEN));
            if(p.get(PARAM_PHONE) != null)
                jsonBody.put("phone", (String)p.get(PARAM_PHONE));
            if(p.get(PARAM_SHORT_DESC) != null)
                jsonBody.put("shortDesc", (String)p.get(PARAM_SHORT_DESC));
            if(p.get(PARAM_WAY) != null)
                jsonBody.put("way", (String)p.get(PARAM_WAY));
            // The spot id is concatenated as it stands, so it must be present; a missing id is
            // written as the text null.
            setUri("/spot?id=" + p.get(PARAM_SPOT_ID) + "&language=" + p.get(PARAM_LANGUAGE));
            setMethod("PUT");
            setData(jsonBody);
        }
    }
    /**
     * Replaces a spot's images with PUT to the same "/spot" address as Modification, with a body
     * holding only spotImages.
     */
    public static class ImageModification extends Requester {
        private static final UUID PARAM_LANGUAGE  = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID(); //저장하고 싶은 스팟
        public static final UUID PARAM_SPOT_IMAGES = UUID.randomUUID();
        private static Map<UUID, String> mapParamString;

        public ImageModification(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            p.put(PARAM_LANGUAGE,  Initializer.getInstance().locale.getCurrentParamLanguage()); //언어설정
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            // PARAM_SPOT_IMAGES must hold an ArrayNode; unlike Registeration, the field is put
            // without a null check.
            jsonBody.put("spotImages", (ArrayNode)p.get(PARAM_SPOT_IMAGES));
            setUri("/spot?id=" + p.get(PARAM_SPOT_ID) + "&language=" + p.get(PARAM_LANGUAGE));
            setMethod("PUT");
            setData(jsonBody);
        }
    }
    /**
     * Posts a favour change for a spot: PARAM_WORK picks the path segment, and the body carries
     * type, spotId and cc.
     */
    public static class FavorSpot extends Requester {
        /**
         * Passing VALUE_ADD as PARAM_WORK gives the URI "/favorspot/add", and VALUE_REMOVE gives
         * "/favorspot/remove".
         */
        public static final String VALUE_ADD = "add";
        public static final String VALUE_REMOVE = "remove";
        public static final UUID PARAM_WISH_OR_BEEN = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_COUNTRY_CODE = UUID.randomUUID();
        public static final UUID PARAM_WORK = UUID.randomUUID();

        public FavorSpot(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            jsonBody.put("type", (String) p.get(PARAM_WISH_OR_BEEN));
            jsonBody.put("spotId", (String) p.get(PARAM_SPOT_ID));
            jsonBody.put("cc", (String) p.get(PARAM_COUNTRY_CODE));
            setMethod("POST");
            // toString is called on the PARAM_WORK entry, so it must be present; a missing one
            // throws NullPointerException before any data is set.
            setUri("/favorspot/" + p.get(PARAM_WORK).toString());
            // Unlike the other builders here, the body is handed over as JSON text rather than as
            // the ObjectNode.
            setData(jsonBody.toString());
        }
    }
    /**
     * Uploads one spot image as multipart form data; as an ImageUploadRequester, its file can be
     * read and replaced after construction.
     */
    public static class ImageUpload extends Requester implements ImageUploader.ImageUploadRequester {

        public static final UUID PARAM_FILE = UUID.randomUUID();
        /**
         * Holds the caller's map itself, so setFile writes into that same map.
         */
        private Map<UUID, Object> mParam;

        public ImageUpload(ScreenPage sp, Map<UUID, Object> p) {
            super(sp , p);
            mParam = p;
            setData();
        }

        /**
         * Builds a payload with one part named filename holding the map's current File; it reads
         * the entry on each call, so it must rerun whenever the file changes.
         */
        private void setData() {
            setUri("/spotimages");
            Map<String, Object> multiparts = new HashMap<>();
            multiparts.put("filename", mParam.get(PARAM_FILE));
            setContentType("multipart/form-data");

            // This call passes a map and so reaches the inherited setData, not this no-argument
            // method.
            setData(multiparts);
        }

        @Override
        public File getFile() {
            // Returns null when no file was set; a non-File entry makes the cast throw
            // ClassCastException.
            return (File) mParam.get(PARAM_FILE);
        }

        @Override
        public void setFile(File file) {
            // Stores the file first and then rebuilds the payload; without the second step the
            // request would still carry the previous file.
            mParam.put(PARAM_FILE, file);
            setData();
        }
    }
}
