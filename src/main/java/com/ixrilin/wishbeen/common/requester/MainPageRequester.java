/*
 * Builds the main-page curation request. The caller supplies paging, sort, region, search text and
 * section flags under the public UUID constants. The constructor adds the current language,
 * derives the spot, plan and note include flags from their per-page counts, and then encodes
 * everything into the URI's query part through the UUID-to-name map.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MainPageRequester {
    private MainPageRequester() {
    }

    public static class Curation extends Requester {
        public static final UUID PARAM_SERVICETYPE = UUID.randomUUID();
        public static final UUID PARAM_REGION = UUID.randomUUID();
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_PAGENUM = UUID.randomUUID();
        public static final UUID PARAM_SERVICETYPE_YN = UUID.randomUUID();
        public static final UUID PARAM_BANNER_YN = UUID.randomUUID();
        public static final UUID PARAM_CITY_YN = UUID.randomUUID();
        public static final UUID PARAM_SLIDE_CURATION_YN = UUID.randomUUID();
        /**
         * These three flag keys are private because the constructor derives them from the per-page
         * counts; callers never set them directly.
         */
        private static final UUID PARAM_SPOT_YN = UUID.randomUUID();
        private static final UUID PARAM_PLAN_YN = UUID.randomUUID();
        private static final UUID PARAM_NOTE_YN = UUID.randomUUID();

        public static final UUID PARAM_SPOT_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_PLAN_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_NOTE_PER_PAGE = UUID.randomUUID();

        public static final UUID PARAM_TEXT = UUID.randomUUID();

        public static final UUID PARAM_SPECIAL_TIPS_YN = UUID.randomUUID();

        /**
         * Query names for every key, both the caller-set keys and the derived keys; filled once at
         * class load and shared by all instances.
         */
        private static Map<UUID, String> mapParamString = new HashMap();
        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_SERVICETYPE_YN, "mainServiceTypeYn");
            mapParamString.put(PARAM_SERVICETYPE, "serviceType");
            mapParamString.put(PARAM_REGION, "searchByRegion");
            mapParamString.put(PARAM_SORT, "sortBy");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_PAGENUM, "pageNum");
            mapParamString.put(PARAM_BANNER_YN, "bannerYn");
            mapParamString.put(PARAM_CITY_YN, "cityYn");
            mapParamString.put(PARAM_SLIDE_CURATION_YN, "slideCurationYn");

            mapParamString.put(PARAM_TEXT, "searchByContent");

            mapParamString.put(PARAM_SPOT_YN, "spotYn");
            mapParamString.put(PARAM_PLAN_YN, "planYn");
            mapParamString.put(PARAM_NOTE_YN, "noteYn");
            mapParamString.put(PARAM_SPOT_PER_PAGE, "spotPerPage");
            mapParamString.put(PARAM_PLAN_PER_PAGE, "planPerPage");
            mapParamString.put(PARAM_NOTE_PER_PAGE, "notePerPage");

            mapParamString.put(PARAM_SPECIAL_TIPS_YN, "specialTipsYn");
        }

        public Curation(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // Writes into the caller's map, so that map is changed after construction and any
            // language it already held is replaced.
            params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            // All three per-page counts must be present as Integers, because unboxing a missing
            // one throws NullPointerException. Example: spot 5, plan 0 and note 3 set spotYn and
            // noteYn to "Y" and leave planYn unset.
            if((Integer)params.get(PARAM_SPOT_PER_PAGE) > 0) {
                // Nothing clears a flag when the count is zero, so a params map reused from an
                // earlier construction keeps its earlier "Y".
                params.put(PARAM_SPOT_YN, "Y");
            }
            if((Integer)params.get(PARAM_PLAN_PER_PAGE) > 0) {
                params.put(PARAM_PLAN_YN, "Y");
            }
            if((Integer)params.get(PARAM_NOTE_PER_PAGE) > 0) {
                params.put(PARAM_NOTE_YN, "Y");
            }

            this.setUri("/mainpage/curation?" + BareRequester.makeParamString(mapParamString, params));
        }
    }
}
