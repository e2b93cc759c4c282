/*
 * Groups the influencer requests: applying as an influencer and recording a share, both POST with
 * JSON bodies built from the caller's map, plus paged lists of the user's shared contents and of
 * the revenue for one shared content. The POST classes convert their UUID-keyed maps to JSON
 * through their own name tables. The list classes encode theirs into query strings. Every PARAM_
 * constant is a random UUID tied to its class, so Share.PARAM_C_ID cannot stand in for
 * SharedContentDetailRevenueList.PARAM_C_ID.
 */
package com.ixrilin.wishbeen.common.requester;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InfluencerRequester {
	public static class Apply extends Requester {
		public static final UUID PARAM_ACCEPT_TERMS = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_ACCEPT_TERMS, "acceptTerms");
		}

		public Apply(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);

			setMethod("POST");
			setUri("/applyInfluencer");
			// acceptTerms goes in the JSON body, not in the URI.
			setData(convertMapToJson(params));
		}

		/**
		 * Keeps only String and Integer values under their mapped names and skips other types.
		 * Example: PARAM_ACCEPT_TERMS set to "true" gives {"acceptTerms":"true"}, but Boolean.TRUE
		 * would be skipped and give {}.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> params) {
			ObjectNode jData = JsonUtils.createObjectNode();

			for (UUID key : params.keySet()) {
				String strKey = mapParamString.get(key);
				Object value = params.get(key);

				if (value instanceof String) {
					jData.put(strKey, String.valueOf(value));
				} else if (value instanceof Integer) {
					int intValue = Integer.valueOf(String.valueOf(value));
					jData.put(strKey, intValue);
				}
			}
			return jData;
		}
	}
	public static class Share extends Requester {
		public static final UUID PARAM_C_TYPE = UUID.randomUUID();
		public static final UUID PARAM_C_ID = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_C_TYPE, "cType");
			mapParamString.put(PARAM_C_ID, "cId");
		}

		public Share(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);

			setMethod("POST");
			setUri("/sharedByInfluencer");
			setData(convertMapToJson(params));
		}

		/**
		 * Same conversion as in Apply, but it reads Share's own name table. For example,
		 * PARAM_C_TYPE "plan" and PARAM_C_ID 42 give an object with cType "plan" and cId 42.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> params) {
			ObjectNode jData = JsonUtils.createObjectNode();

			for (UUID key : params.keySet()) {
				String strKey = mapParamString.get(key);
				Object value = params.get(key);

				if (value instanceof String) {
					jData.put(strKey, String.valueOf(value));
				} else if (value instanceof Integer) {
					int intValue = Integer.valueOf(String.valueOf(value));
					jData.put(strKey, intValue);
				}
			}
			return jData;
		}
	}

	public static class List extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
		}

		public List(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			// Plain paging and sorting of the user's shared contents; only pageNum, perPage and
			// sortBy have names.
			setUri("/mySharedContents" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}

	public static class SharedContentDetailRevenueList extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		public static final UUID PARAM_C_ID = UUID.randomUUID();
		public static final UUID PARAM_C_TYPE = UUID.randomUUID();


		/**
		 * Adds cId and cType to the paging keys, so the query also identifies the shared content
		 * whose revenues are listed.
		 */
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
			mapParamKeys.put(PARAM_C_ID, "cId");
			mapParamKeys.put(PARAM_C_TYPE, "cType");


		}

		public SharedContentDetailRevenueList(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			setUri("/mySharedContentRevenues" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}
}
