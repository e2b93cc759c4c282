/*
 * Builds the notification requests: an unread count, the current user's notice list, confirming
 * one notice and confirming all of them. List fills its language, page size, sort and user id
 * itself and takes only the page number from the caller. Confirm and ConfirmAll use PUT, with the
 * target given either in the path or in a JSON body.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationRequester {

    private NotificationRequester() {
    }

    public static class Count extends Requester {
        public Count(ScreenPage connectedPage, Map<String, String> parmas) {
            super(connectedPage, null);
            this.setMethod("GET");
            this.setUri("/newmynotice/count");
        }
    }

    public static class List extends Requester {
        private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_USER_ID = UUID.randomUUID();

        /**
         * Query names for the list keys; filled once at class load and shared by every List
         * instance.
         */
        private static Map<UUID, String> mapParamString = new HashMap();
        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_PAGE_NUM, "pageNum");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_USER_ID, "userId");
        }

        public List(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // These puts replace caller values and change the caller's map. The user id always
            // comes from the signed-in User, so a PARAM_USER_ID set by the caller is overwritten.
            params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            params.put(PARAM_PER_PAGE, 100);
            params.put(PARAM_SORT_BY, "latestCreated");
            params.put(PARAM_USER_ID, User.getInstance().getId());
            this.setUri("/mynotices?" + BareRequester.makeParamString(mapParamString, params));
        }
    }

    public static class Confirm extends Requester {
        public static final UUID PARAM_ID = UUID.randomUUID();

        public Confirm(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            this.setMethod("PUT");
            // PARAM_ID must be present, because toString on a missing value throws
            // NullPointerException; a Long 42, for example, gives "/mynotice/42".
            this.setUri("/mynotice/" + params.get(PARAM_ID).toString());
        }
    }

    public static class ConfirmAll extends Requester {
        public static final UUID PARAM_USER_ID = UUID.randomUUID();

        public ConfirmAll(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            ObjectNode json = new ObjectMapper().createObjectNode();
            // The user id must be a String or absent; an absent id is written as JSON null instead
            // of being omitted.
            json.put("userId", (String)params.get(PARAM_USER_ID));

            this.setMethod("PUT");
            this.setUri("/user/mynotice");
            this.setData(json.toString());
        }
    }
}
