/*
 * Defines request types for notes, geocoding, link previews and tag suggestions, each a Requester
 * subclass configured wholly in its constructor from a UUID-keyed argument map. Registration and
 * Modification share Transaction. Its constructor sets the JSON body from PARAM_POST before the
 * subclass sets the method and a /note URI. PostImages keeps the caller's map, so an ImageUploader
 * can swap the file and have the multipart body rebuilt. The query-based requests map UUIDs to
 * names and call BareRequester.makeParamString. PlaceName and List first write the current locale
 * language into the caller's map.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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

/**
 * Holds only nested request classes and cannot be created from outside because its constructor is
 * private.
 */
public class PostRequester {
    private PostRequester(Context context) {

    }

    public static class PlaceName extends Requester {
        public static final UUID PARAM_LAT_ID = UUID.randomUUID();
        public static final UUID PARAM_LNG_ID = UUID.randomUUID();
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();

        private static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_LAT_ID, "lat");
            mapParamString.put(PARAM_LNG_ID, "lng");
        }

        /**
         * 좌표로 이름 얻기
         *
         * @param activity
         * @param param lat, lng
         */
        public PlaceName(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            setMethod("GET");
            // The language is added to the caller's map, so /geocode receives language along with
            // lat and lng.
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            setUri("/geocode?" + BareRequester.makeParamString(mapParamString, param));
        }
    }

    /**
     * Asks for a preview of an external URL through GET /preview.
     */
    public static class Preview extends Requester {
        public static final UUID PARAM_URL = UUID.randomUUID();
        public static final UUID PARAM_DUMMY_URL = UUID.randomUUID();
        public static final UUID PARAM_DUMMY_URL_IDX = UUID.randomUUID();

        /**
         *
         * @param activity
         * @param param url(string)
         */
        public Preview(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            setMethod("GET");

            // The url is encoded as a query value, and a missing url throws NullPointerException
            // from toString().
            setUri("/preview?url=" + Uri.encode(param.get(PARAM_URL).toString()));
        }
    }

    public static class Delete extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();

        public Delete(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("DELETE");
            // toString() throws NullPointerException when no post id is given, before any URI is
            // set.
            setUri("/note/" + param.get(PARAM_POST_ID).toString());
        }
    }

    public static class Like extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();
        public static final UUID PARAM_LIKE = UUID.randomUUID();

        public Like(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            setMethod("PUT");

            // The body holds only the like flag, and the note id goes into the /note/{id}/like
            // path. A new ObjectMapper is created for every request.
            ObjectNode node = new ObjectMapper().createObjectNode();
            node.put("like", (Boolean) param.get(PARAM_LIKE));
            setData(node);

            setUri("/note/" + param.get(PARAM_POST_ID).toString() + "/like");
        }
    }

    /**
     * Uploads a note image as multipart/form-data under files[], and lets an ImageUploader read or
     * replace the file through getFile and setFile.
     */
    public static class PostImages extends Requester implements ImageUploader.ImageUploadRequester {
        public static final UUID PARAM_FILE = UUID.randomUUID();

        /**
         * This is the caller's own map, kept so that setFile can store a new file and setData can
         * rebuild the body from it.
         */
        private Map<UUID, Object> mParam;
        public PostImages(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            mParam = param;

            // Builds the multipart body once here. setFile repeats this step, so the body always
            // matches the current file.
            setData();
        }

        private void setData() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("files[]", mParam.get(PARAM_FILE));

            setContentType("multipart/form-data");
            setUri("/noteimages");
            setData(map);
        }

        @Override
        public File getFile() {
            // Throws ClassCastException if the map holds anything other than a File under
            // PARAM_FILE.
            return (File)mParam.get(PARAM_FILE);
        }

        @Override
        public void setFile(File file) {
            // Writes into the caller's map, so whoever passed the map in also sees the new file.
            mParam.put(PARAM_FILE, file);
            setData();
        }
    }

    public static class Modification extends Transaction {
        public static final UUID PARAM_ID = UUID.randomUUID();

        public Modification(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("PUT");
            // Runs after Transaction has set the body, so only the method and the /note/{id} path
            // are added. A missing id becomes the text null in the path.
            setUri("/note/" + (String) param.get(PARAM_ID));
        }
    }

    /**
     * Posts a new note to /note using the body that Transaction took from PARAM_POST.
     */
    public static class Registration extends Transaction {

        public Registration(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("POST");
            setUri("/note");
        }
    }

    /**
     * Shared base that makes the PARAM_POST JsonNode the request body. A value of another type
     * throws ClassCastException at the cast.
     */
    public static class Transaction extends Requester {
        public static final UUID PARAM_POST = UUID.randomUUID();

        /**
         *
         * @param activity
         * @param param post (JsonNode)
         */
        public Transaction(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            JsonNode data = (JsonNode) param.get(PARAM_POST);
            // fails fast when no post data is given
            data.toString();
            setData(data);
        }
    }

    public static class List extends Requester {
        private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_OFFSET = UUID.randomUUID();
        public static final UUID PARAM_SIZE = UUID.randomUUID();
        public static final UUID PARAM_TYPE = UUID.randomUUID();
        public static final UUID PARAM_NOT_TYPE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_REGION = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_TAG = UUID.randomUUID();
        public static final UUID PARAM_CONTENT = UUID.randomUUID();
        public static final UUID PARAM_AUTHOR_ID = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_OFFSET, "offset");
            mapParamString.put(PARAM_SIZE, "size");
            mapParamString.put(PARAM_TYPE, "type");
            mapParamString.put(PARAM_NOT_TYPE, "notType");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_SPOT_ID, "wroteAtSpot");
            mapParamString.put(PARAM_TAG, "searchByTags");
            mapParamString.put(PARAM_REGION, "searchByRegion");
            mapParamString.put(PARAM_CONTENT, "searchByContent");
            mapParamString.put(PARAM_AUTHOR_ID, "author");
            mapParamString.put(PARAM_DURATION, "searchByDate");
        }

        /**
         * 포스트 리스트 얻기
         *
         * @param activity
         * @param param offset, size
         */
        public List(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            // The language is written into the caller's map each time. PARAM_SPOT_ID goes out as
            // wroteAtSpot and PARAM_DURATION as searchByDate.
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            setUri("/search/notes?" + BareRequester.makeParamString(mapParamString, param));
        }
    }

    public static class Detail extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();

        /**
         * 포스트 자세히보기
         */
        public Detail(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            // The post id is a path segment under /note, and no method is set here.
            setUri("/note/" + (String) param.get(PARAM_POST_ID));
        }
    }

    public static class Suggest extends Requester {
        public static final UUID PARAM_TEXT = UUID.randomUUID();

        private static Map<UUID, String> mapParamString = new HashMap<>();

        static {
            mapParamString.put(PARAM_TEXT, "text");
        }

        /**
         * 태그 자동완성 얻어오기
         *
         * @param activity
         * @param param text(String)
         */
        public Suggest(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            // The typed text becomes the text query parameter of /search/tags/suggest.
            setUri("/search/tags/suggest?" + BareRequester.makeParamString(mapParamString, param));
        }
    }
}
