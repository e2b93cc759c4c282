/*
 * Builds report requests for posts, plans and spots as POSTs. Report.convertMapToJson makes each
 * JSON body from the caller's UUID-keyed map. It renames each key through a shared table and
 * writes only String and Integer values, so values of any other type are left out. Post and plan
 * reports go to /contentReport, and spot reports go to /spotreport.
 */
package com.ixrilin.wishbeen.common.requester;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportRequester {
    /**
     * Has the same method, URI and body-building as PlanReport, so the two differ only by class.
     */
    public static class PostReport extends Report {
        /**
         * 포스트를 신고한다
         *
         * @param activity
         * @param param targetType(String), targetId, type, detail(String)
         */
        public PostReport(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("POST");
            setUri("/contentReport");
            setData(convertMapToJson(param));
        }
    }

    public static class PlanReport extends Report {
        /**
         * 플랜을 신고한다
         *
         * @param activity
         * @param param targetType(String), targetId, type, detail(String)
         */
        public PlanReport(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);

            setMethod("POST");
            setUri("/contentReport");
            setData(convertMapToJson(param));
        }
    }

    public static class SpotReport extends Report {
        /**
         * 스팟을 신고한다.
         *
         * @param activity
         * @param param
         */
        public SpotReport(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, null);

            setMethod("POST");
            setUri("/spotreport");
            setData(convertMapToJson(param));
        }
    }

    public static class Report extends Requester {
        public static final UUID PARAM_REPORT_TARGET_TYPE = UUID.randomUUID();
        public static final UUID PARAM_REPORT_TYPE = UUID.randomUUID();
        public static final UUID PARAM_REPORT_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_POST_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_DETAIL = UUID.randomUUID();

        /**
         * Plan ids and post ids both map to targetId, so the target kind comes from targetType. If
         * both ids are given, whichever the loop writes last wins.
         */
        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_REPORT_TARGET_TYPE, "targetType");
            mapParamString.put(PARAM_REPORT_SPOT_ID, "spotId");
            mapParamString.put(PARAM_REPORT_PLAN_ID, "targetId");
            mapParamString.put(PARAM_REPORT_POST_ID, "targetId");
            mapParamString.put(PARAM_REPORT_TYPE, "type");
            mapParamString.put(PARAM_REPORT_DETAIL, "detail");
        }

        public Report(ScreenPage activity, Map<UUID, Object> param) {
            super(activity, param);
        }

        public static JsonNode convertMapToJson(Map<UUID, Object> param) {
            ObjectNode json = JsonUtils.createObjectNode();
            for (UUID key : param.keySet()) {
                String paramString = mapParamString.get(key);
                Object paramData = param.get(key);

                // For example, "plan" under PARAM_REPORT_TARGET_TYPE becomes "targetType":"plan",
                // an Integer 3 under PARAM_REPORT_TYPE becomes "type":3, and a Boolean or JsonNode
                // value is skipped.
                if (paramData instanceof String) {
                    json.put(paramString, String.valueOf(paramData));
                } else if (paramData instanceof Integer) {
                    // The Integer is rebuilt from its own text, giving the same number, and it is
                    // written as a JSON number rather than a string.
                    json.put(paramString, Integer.valueOf(String.valueOf(paramData)));
                }
            }
            return json;
        }
    }
}
