/*
 * Builds the travel-writer requests: an application sent with POST as a JSON body, and two paged
 * revenue listings whose query strings come from BareRequester.makeParamString. Each nested
 * Requester maps its UUID parameter constants to wire names in a static table that its constructor
 * reads.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TravelWriterRequester {
    /**
     * Posts an application to "/applyTravelWriter" with the caller's values as a flat JSON object.
     */
    public static class Apply extends Requester {
        public static final UUID PARAM_ACCOUNT_NAME = UUID.randomUUID();
        public static final UUID PARAM_TEL = UUID.randomUUID();
        public static final UUID PARAM_REF_WRITER_URL = UUID.randomUUID();
        public static final UUID PARAM_ACCEPT_TERMS = UUID.randomUUID();
        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_ACCOUNT_NAME, "accountName");
            mapParamString.put(PARAM_TEL, "tel");
            mapParamString.put(PARAM_REF_WRITER_URL, "refWriterUrl");
            mapParamString.put(PARAM_ACCEPT_TERMS, "acceptTerms");
        }
        public Apply(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/applyTravelWriter");
            setMethod("POST");
            setData(convertMapToJson(p));
        }
        /**
         * Turns each entry of p into a field named through mapParamString; only String and Integer
         * values are written, so a Boolean under PARAM_ACCEPT_TERMS would be skipped. Field order
         * follows the iteration order of p.
         */
        public static JsonNode convertMapToJson(Map<UUID, Object> p) {
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            for(UUID param : p.keySet()) {
                String key = mapParamString.get(param);
                Object value = p.get(param);
                if(value instanceof String) {
                    jsonBody.put(key, String.valueOf(value));
                }
                else if(value instanceof Integer) {
                    // The Integer goes to text and back, e.g. 12 becomes "12" and then 12, so it
                    // is stored as a JSON number.
                    jsonBody.put(key, Integer.valueOf(String.valueOf(value)));
                }
            }
            return jsonBody;
        }
    }

    /**
     * Pages through "/myPublishedPlanRevenues" using pageNum, perPage and sortBy from the caller's
     * map.
     */
    public static class List extends Requester {
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static Map<UUID, String> mapParamKeys = new HashMap<>();
        static {
            mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
            mapParamKeys.put(PARAM_PER_PAGE, "perPage");
            mapParamKeys.put(PARAM_SORT_BY, "sortBy");
        }
        public List(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/myPublishedPlanRevenues?" + BareRequester.makeParamString(mapParamKeys, p));
        }
    }

    /**
     * Same paging as List, narrowed to one plan by planId and sent to "/planRevenues".
     */
    public static class PublishedPlanDetailRevenueList extends Requester {
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static Map<UUID, String> mapParamKeys = new HashMap<>();
        static {
            mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
            mapParamKeys.put(PARAM_PER_PAGE, "perPage");
            mapParamKeys.put(PARAM_SORT_BY, "sortBy");
            mapParamKeys.put(PARAM_PLAN_ID, "planId");
        }
        public PublishedPlanDetailRevenueList(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/planRevenues?" + BareRequester.makeParamString(mapParamKeys, p));
        }
    }

}
