/*
 * Builds the plan request types, each a Requester subclass whose constructor turns a caller's map
 * of UUID-keyed arguments into an HTTP method, a URI and an optional body. Callers fill the map
 * with the PARAM_ constants of the nested class they build. Because every key comes from
 * UUID.randomUUID(), the keys differ on each run, and only these constants can look a value up.
 * Most writing requests build a Jackson ObjectNode from the arguments. The list and detail
 * requests instead map UUIDs to query names and let BareRequester.makeParamString build the query
 * text. UserList and List write extra values into the caller's map before the query is built, so a
 * map reused later still holds them.
 */
package com.ixrilin.wishbeen.common.requester;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only nested request classes, and its private constructor keeps it from being created.
 */
public class PlanRequester {

    private PlanRequester() {
    }

    /**
     * Sends a PUT to /plan/publishForPvr carrying the plan id and a state value under
     * statePublishForPVR. Both arguments are cast to String, so any other type throws
     * ClassCastException.
     */
    public static class PublishForRevenue extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_STATE = UUID.randomUUID();

        public PublishForRevenue(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            ObjectNode node = JsonUtils.createObjectNode();
            node.put("id", (String) param.get(PARAM_PLAN_ID));
            node.put("statePublishForPVR", (String) param.get(PARAM_STATE));

            setMethod("PUT");
            setUri("/plan/publishForPvr");
            // The ObjectNode itself is handed to setData, while Registration, Like and Scrap pass
            // its serialized text instead.
            setData(node);
        }
    }

    public static class Publish extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PUBLISH = UUID.randomUUID();

        public Publish(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            ObjectNode node = JsonUtils.createObjectNode();
            node.put("id", (String) param.get(PARAM_PLAN_ID));
            // The primitive boolean cast unboxes the value, so a missing or null PARAM_PUBLISH
            // throws NullPointerException here instead of being sent.
            node.put("publish", (boolean) param.get(PARAM_PUBLISH));

            setMethod("PUT");
            setUri("/plan/publish");
            setData(node);
        }
    }

    public static class ImageModification extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PLAN_IMG = UUID.randomUUID();

        /**
         * 여행 플랜 이미지 수정 값 변경
         *
         * @param activity
         * @param param planId (String), planImg (JsonNode)
         */
        public ImageModification(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            String planId = (String) param.get(PARAM_PLAN_ID);
            JsonNode planImg = (JsonNode) param.get(PARAM_PLAN_IMG);
            ObjectNode node = JsonUtils.createObjectNode();
            node.put("id", planId);
            // The planImg argument is embedded as a JSON subtree next to the id, not as quoted
            // text, and a non-JsonNode value fails at the cast above.
            node.put("planImg", planImg);

            setMethod("PUT");
            setUri("/plan/image");
            setData(node);
        }
    }

    /**
     * Uploads one file as multipart/form-data to /planphotos, with the file placed under the form
     * field name "[]".
     */
    public static class ImageUpload extends Requester {
        public static final UUID PARAM_FILE = UUID.randomUUID();

        /**
         * 여행 플랜 이미지 저장
         *
         * @param activity
         * @param param file (file)
         */
        public ImageUpload(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            HashMap<String, Object> map = new HashMap<>();
            map.put("[]", param.get(PARAM_FILE));

            // No method is set here, so the request keeps whatever method Requester uses by
            // default.
            setContentType("multipart/form-data");
            setUri("/planphotos");
            setData(map);
        }
    }

    public static class Delete extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();

        /**
         * 여행 플랜을 지운다.
         *
         * @param activity
         * @param param planId
         */
        public Delete(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("DELETE");
            // The id is appended by string concatenation, so a missing id becomes the literal text
            // null in the path instead of throwing.
            setUri("/plan/" + param.get(PARAM_PLAN_ID));
        }
    }

    public static class Registration extends Requester {
        public static final UUID PARAM_PLAN_NAME = UUID.randomUUID();
        public static final UUID PARAM_THEMES = UUID.randomUUID();
        public static final UUID PARAM_TRAVEL_START_DATE = UUID.randomUUID();
        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_IS_TOUR_AFTER = UUID.randomUUID();
        public static final UUID PARAM_NUMBER_OF_PEOPLE = UUID.randomUUID();
        public static final UUID PARAM_IS_PUBLIC = UUID.randomUUID();

        /**
         * 여행 플랜 등록
         *
         * @param activity
         * @param param planName (String), themes (JsonNode), travelStartDate (String), duration (Integer),
         *              isTourAfter (Boolean), numberOfPeople (Integer), isPublic (Boolean)
         */
        public Registration(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            ObjectNode node = JsonUtils.createObjectNode();
            // The caller's names are renamed to the server's fields here: themes becomes tags, the
            // start date becomes startDay, duration becomes maxDay, number of people becomes
            // persons and isPublic becomes publish.
            node.put("name", (String) param.get(PARAM_PLAN_NAME));
            node.put("tags", (JsonNode) param.get(PARAM_THEMES));
            node.put("startDay", (String) param.get(PARAM_TRAVEL_START_DATE));
            // The boxed Integer and Boolean casts do not unbox, so unlike Publish a null value
            // here does not throw at the cast.
            node.put("maxDay", (Integer) param.get(PARAM_DURATION));
            node.put("isTourAfter", (Boolean) param.get(PARAM_IS_TOUR_AFTER));
            node.put("persons", (Integer) param.get(PARAM_NUMBER_OF_PEOPLE));
            node.put("publish", (Boolean) param.get(PARAM_IS_PUBLIC));
            // Every registration carries ver set to 1, and the caller has no key to change it.
            node.put("ver", 1);

            setMethod("POST");
            setUri("/plan");
            // The body is the node's serialized JSON text rather than the node object.
            setData(node.toString());
        }
    }

    public static class Update extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PLAN_DATA = UUID.randomUUID();

        /**
         * 여행 플랜 수정
         *
         * @param activity
         * @param param planId (String) planData(json of full Plan info cotains title , description , spots ...)
         */
        public Update(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("PUT");
            // The id goes into the query string, not the path. The full plan JSON from
            // PARAM_PLAN_DATA is sent as its toString() text. Either key missing makes toString()
            // throw NullPointerException.
            setUri("/plan?id=" + param.get(PARAM_PLAN_ID).toString());
            setData(param.get(PARAM_PLAN_DATA).toString());
        }
    }

    public static class Like extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();

        /**
         * 좋아요
         *
         * @param activity
         * @param param planId(String)
         */
        public Like(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            ObjectNode node = JsonUtils.createObjectNode();
            // The body holds only planId, sent as serialized JSON text to /planlike.
            node.put("planId", (String) param.get(PARAM_PLAN_ID));

            setMethod("POST");
            setUri("/planlike");
            setData(node.toString());
        }
    }

    public static class Bookmark extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_TYPE = UUID.randomUUID();

        /**
         * 북마크
         *
         * @param activity
         * @param param type (String) , planId
         */
        public Bookmark(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            // The HTTP method is whatever text the caller puts under PARAM_TYPE, so the caller
            // picks the verb. The plan id is the path segment, and no body is set.
            setMethod(param.get(PARAM_TYPE).toString());
            setUri("/bookmark/" + param.get(PARAM_PLAN_ID).toString());
        }
    }

    public static class Scrap extends Requester {
        public static final UUID PARAM_PARENT_ID = UUID.randomUUID();

        /**
         * 스크랩
         *
         * @param activity
         * @param param parentId
         */
        public Scrap(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            ObjectNode node = JsonUtils.createObjectNode();
            // Only the parent plan id is sent, under the name parentId, as JSON text posted to
            // /planscrap.
            node.put("parentId", (String) param.get(PARAM_PARENT_ID));

            setMethod("POST");
            setUri("/planscrap");
            setData(node.toString());
        }
    }

    public static class UserList extends Requester {
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_OWNERID = UUID.randomUUID();
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_PLAN_COUNT = UUID.randomUUID();

        /**
         * Gives the query name for each UUID key. Only keys listed here have a name to be sent
         * under.
         */
        private static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_OWNERID, "ownerId");
            mapParamString.put(PARAM_PAGE_NUM, "pageNum");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_PLAN_COUNT, "planCount");
        }

        /**
         * 특정 유저의 여행플랜 목록을 리턴한다.
         * @param activity
         * @param param ownerId, pageNum, perPage
         */
        public UserList(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            // Writes sortBy=latestCreated and planCount=true into the caller's map, replacing any
            // values the caller gave, so these two are fixed for every user list.
            param.put(PARAM_SORT_BY, "latestCreated");
            param.put(PARAM_PLAN_COUNT, "true");
            setUri("/plans?" + BareRequester.makeParamString(mapParamString, param));
        }
    }

    public static class Detail extends Requester {
        public static final UUID PARAM_ID = UUID.randomUUID();

        private static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_ID, "id");
        }
        /**
         * 여행 플랜 상세 정보
         * @param activity
         * @param param id
         */
        public Detail(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
            // The plan id travels as the id query parameter of /plan. No method or body is set
            // here.
            setUri("/plan?" + BareRequester.makeParamString(mapParamString, param));
        }
    }

    public static class List extends Requester {
        private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        private static final UUID PARAM_PLAN_COUNT = UUID.randomUUID();
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_REGION = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_SPOT_NAME = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_CONTENT = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_USER_NAME = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_THEMES = UUID.randomUUID();
        public static final UUID PARAM_MINDAY = UUID.randomUUID();
        public static final UUID PARAM_MAXDAY = UUID.randomUUID();
        public static final UUID PARAM_IS_TOUR_AFTER = UUID.randomUUID();
        public static final UUID PARAM_NOT_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_LAT = UUID.randomUUID();
        public static final UUID PARAM_LNG = UUID.randomUUID();

        /**
         * Gives the query name for each key. For example, PARAM_DURATION goes out as searchByDate,
         * and the lat and lng keys use the bracketed names recommendPlansByLatLng[lat] and
         * recommendPlansByLatLng[lng].
         */
        public static Map<UUID, String> mapParamKeys = new HashMap<>();
        static {
            mapParamKeys.put(PARAM_LANGUAGE, "language");
            mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
            mapParamKeys.put(PARAM_PER_PAGE, "perPage");
            mapParamKeys.put(PARAM_PLAN_COUNT, "planCount");
            mapParamKeys.put(PARAM_SEARCH_BY_REGION, "searchByRegion");
            mapParamKeys.put(PARAM_SEARCH_BY_CONTENT, "searchByContent");
            mapParamKeys.put(PARAM_SORT_BY, "sortBy");
            mapParamKeys.put(PARAM_DURATION, "searchByDate");
            mapParamKeys.put(PARAM_THEMES, "themes");
            mapParamKeys.put(PARAM_MINDAY, "minDay");
            mapParamKeys.put(PARAM_MAXDAY, "maxDay");
            mapParamKeys.put(PARAM_IS_TOUR_AFTER, "isTourAfter");
            mapParamKeys.put(PARAM_NOT_PLAN_ID, "notPlanId");
            mapParamKeys.put(PARAM_SPOT_ID, "spotId");
            mapParamKeys.put(PARAM_LAT, "recommendPlansByLatLng[lat]");
            mapParamKeys.put(PARAM_LNG, "recommendPlansByLatLng[lng]");
        }

        /**
         * 플랜 리스트 얻기
         *
         * @param activity
         * @param param pageNum, perPage, sortBy (String)
         */
        public List(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            // The current locale's language is written into the caller's map on each construction,
            // replacing any earlier value.
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            // A key that is present with a null value is removed before the query is built, while
            // an absent key is left as it is.
            if(param.get(PARAM_IS_TOUR_AFTER) == null) param.remove(PARAM_IS_TOUR_AFTER);

            setUri("/plans?" + BareRequester.makeParamString(mapParamKeys, param));
        }
    }
}
