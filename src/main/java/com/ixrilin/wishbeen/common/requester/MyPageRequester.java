/*
 * Builds requests for the user's own page: profile and cover image uploads sent as multipart form
 * data, paged lists of scrapped and bookmarked plans, and a lookup of one user by id. The upload
 * constructors place the caller's file object under the form field "files[]". The list
 * constructors turn UUID-keyed params into a query string through each class's name map, and
 * MyInfo puts the user id straight into the path.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyPageRequester {
    private MyPageRequester() {}

    public static class ProfileImageUpload extends  Requester {
        public static final UUID PARAM_FILE = UUID.randomUUID();
        public static final UUID PARAM_COMMIT = UUID.randomUUID();

        public ProfileImageUpload(ScreenPage connectedPage, Map<UUID, Object> parmas) {
            super(connectedPage, parmas);

            Map<String, Object> data = new HashMap();

            // The caller's file object is stored unchanged under "files[]"; this constructor does
            // no type check on it.
            data.put("files[]", parmas.get(PARAM_FILE));

            this.setContentType("multipart/form-data");
            // The commit value is joined by string concatenation, so true gives
            // "/profileUpload?commit=true" and a missing value gives "commit=null".
            this.setUri("/profileUpload?commit=" + parmas.get(PARAM_COMMIT));
            this.setData(data);
        }
    }

    public static class CoverImageUpload extends  Requester {
        public static final UUID PARAM_FILE = UUID.randomUUID();

        public CoverImageUpload(ScreenPage connectedPage, Map<UUID, Object> parmas) {
            super(connectedPage, parmas);

            Map<String, Object> data = new HashMap();

            data.put("files[]", parmas.get(PARAM_FILE));

            this.setContentType("multipart/form-data");
            // Cover uploads always commit, and the caller has no parameter to change this.
            this.setUri("/background?commit=true");
            this.setData(data);
        }
    }

    public static class PlanScrap extends Requester {
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_USERID = UUID.randomUUID();
        /**
         * Private because the constructor always sets it; callers cannot request a plan count
         * themselves.
         */
        private static final UUID PARAM_PLAN_COUNT = UUID.randomUUID();
        private static Map<UUID, String> mapParamString = new HashMap();
        static {
            mapParamString.put(PARAM_PAGE_NUM, "pageNum");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_USERID, "userId");
            mapParamString.put(PARAM_PLAN_COUNT, "planCount");
        }

        public PlanScrap(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // These three puts replace anything the caller set and change the caller's map. Per
            // page is always "20" and sort is always "latest", so the public PARAM_PER_PAGE and
            // PARAM_SORT_BY keys have no effect on this request.
            params.put(PARAM_PER_PAGE, "20");
            params.put(PARAM_SORT_BY, "latest");
            params.put(PARAM_PLAN_COUNT, "true");
            this.setUri("/planscraps?" + BareRequester.makeParamString(mapParamString, params));
        }
    }

    public static class PlanBookmark extends Requester {
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_USERID = UUID.randomUUID();
        private static Map<UUID, String> mapParamString = new HashMap();
        static {
            mapParamString.put(PARAM_PAGE_NUM, "pageNum");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_USERID, "userId");
        }

        public PlanBookmark(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // Caller params are passed through unchanged, with no defaults, so paging and user id
            // come entirely from the caller.
            this.setUri("/bookmarks?" + BareRequester.makeParamString(mapParamString, params));
        }
    }

    public static class MyInfo extends Requester {
        public static final UUID PARAM_USERID = UUID.randomUUID();

        public MyInfo(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // The id is joined by concatenation, so any object type works through its toString,
            // and a missing id gives "/users/id/null".
            this.setUri("/users/id/" + params.get(PARAM_USERID));
        }
    }
}
