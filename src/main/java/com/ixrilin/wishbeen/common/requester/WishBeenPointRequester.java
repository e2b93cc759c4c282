/*
 * Builds the point and account requests: a paged point history, a transfer of points to an
 * account, saving account details and fetching bank codes. The write requests use PUT with a JSON
 * body from a convertMapToJson that names each UUID key through its own class's table, while the
 * listing builds a query string through BareRequester.makeParamString.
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

public class WishBeenPointRequester {
    /**
     * Pages through "/myWishBeenPoints" with pageNum, perPage and sortBy.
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
            setUri("/myWishBeenPoints?" + BareRequester.makeParamString(mapParamKeys, p));
        }
    }

    public static class AccountTransfer extends Requester {
        public static final UUID PARAM_POINTS = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_POINTS, "points");
        }
        public AccountTransfer(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/users/wishBeenPointToAccountTransfer");
            setMethod("PUT");
            setData(convertMapToJson(p));
        }
        /**
         * Only String and Integer values reach the body, each under its mapped name; PARAM_POINTS
         * holding 500 gives {"points":500}, while a Long under that key would be skipped.
         */
        public static JsonNode convertMapToJson(Map<UUID, Object> p) {
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            for(UUID param: p.keySet()) {
                String key = mapParamString.get(param);
                Object value = p.get(param);
                if(value instanceof String) {
                    jsonBody.put(key, String.valueOf(value));
                }
                else if(value instanceof Integer) {
                    jsonBody.put(key, Integer.valueOf(String.valueOf(value)));
                }
            }
            return jsonBody;
        }
    }

    /**
     * Saves account details with PUT to "/user/account"; the body fields take the names in
     * mapParamString.
     */
    public static class SaveAccountInfo extends Requester {

        public static final UUID PARAM_TEL = UUID.randomUUID();
        public static final UUID PARAM_BANK_CODE = UUID.randomUUID();
        public static final UUID PARAM_ACCOUNT_NUMBER = UUID.randomUUID();
        public static final UUID PARAM_ACCOUNT_NAME = UUID.randomUUID();
        public static final UUID PARAM_RESIDENT_NUMBER = UUID.randomUUID();
        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_TEL, "tel");
            mapParamString.put(PARAM_BANK_CODE, "bankCode");
            mapParamString.put(PARAM_ACCOUNT_NUMBER, "accountNumber");
            mapParamString.put(PARAM_ACCOUNT_NAME, "accountName");
            // The resident number goes out under the longer name residentRegistrationNumber.
            mapParamString.put(PARAM_RESIDENT_NUMBER, "residentRegistrationNumber");
        }
        public SaveAccountInfo(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/user/account");
            setMethod("PUT");
            setData(convertMapToJson(p));
        }
        /**
         * Same conversion as in AccountTransfer, but keys resolve through this class's table; a
         * String account number stays text, and an Integer bank code becomes a JSON number.
         */
        public static JsonNode convertMapToJson(Map<UUID, Object> p) {
            ObjectNode jsonBody = new ObjectMapper().createObjectNode();
            for(UUID param: p.keySet()) {
                String key = mapParamString.get(param);
                Object value = p.get(param);
                if(value instanceof String) {
                    jsonBody.put(key, String.valueOf(value));
                }
                else if(value instanceof Integer) {
                    jsonBody.put(key, Integer.valueOf(String.valueOf(value)));
                }
            }
            return jsonBody;
        }
    }

    public static class BankCodes extends Requester {
        /**
         * Takes a map like the others but sets only the "/bankCodes" URI, with no method or body.
         */
        public BankCodes(ScreenPage sp, Map<UUID, Object> p) {
            super(sp, p);
            setUri("/bankCodes");
        }
    }
}
