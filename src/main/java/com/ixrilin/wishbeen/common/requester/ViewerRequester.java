/*
 * Builds two URI-only requests, one reporting that a piece of content loaded and one recording a
 * campaign click; each casts its path values to String and joins them into the path.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.Map;
import java.util.UUID;

public class ViewerRequester {
    public static class Viewer extends Requester {
        public static final UUID PARAM_C_TYPE = UUID.randomUUID();
        public static final UUID PARAM_C_ID = UUID.randomUUID();
        public Viewer(ScreenPage context, Map<UUID, Object> p) {
            super(context, p);
            // Both entries must be Strings; type "plan" and id "42" give "/loaded/plan/42".
            setUri("/loaded/" + (String) p.get(PARAM_C_TYPE) + "/" + (String) p.get(PARAM_C_ID));
        }
    }
    public static class ClickCampaign extends Requester {
        public static final UUID PARAM_CAMPAIGN_ID = UUID.randomUUID();
        public ClickCampaign(ScreenPage context, Map<UUID, Object> p) {
            super(context, p);
            setUri("/camp/" + (String) p.get(PARAM_CAMPAIGN_ID));
        }
    }
}
