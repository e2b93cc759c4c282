/*
 * Groups the cash-back requests: moving cash back to an account transfer (PUT with a JSON body),
 * filing a cash-back request (POST of JSON the caller builds), two paged lists of the user's cash
 * backs and cash-back requests, and the partner group listing. The list requests encode their
 * UUID-keyed parameters into the query string through their name tables. AccountTransfer turns its
 * map into a JSON object instead. Each PARAM_ constant is a random UUID per class, so a key only
 * works with the class that defines it.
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

public class CashBackRequester {
	public static class AccountTransfer extends Requester {
		public static final UUID PARAM_CASH_BACK = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_CASH_BACK, "cashBack");
		}

		public AccountTransfer(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);

			setMethod("PUT");
			setUri("/users/cashBackToAccountTransfer");
			// The body is built from the same map passed to super, so the cashBack value travels
			// as JSON rather than in the URI.
			setData(convertMapToJson(params));
		}

		/**
		 * Copies only String and Integer values, under the names from mapParamString, and skips
		 * every other value type. Example: PARAM_CASH_BACK mapped to the Integer 5000 yields
		 * {"cashBack":5000}, while the String "5000" yields {"cashBack":"5000"}.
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
	public static class RequestCashBack extends Requester {
		public RequestCashBack(ScreenPage screenPage, JsonNode bodyData) {
			// No parameter map is passed. The whole body comes ready-made in bodyData and is sent
			// as its JSON text.
			super(screenPage, null);

			setMethod("POST");
			setUri("/cashBackRequest");
			setData(bodyData.toString());
		}
	}

	public static class CashBackList extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();

		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
		}

		public CashBackList(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			// The paging and sort keys must be this class's own constants; CashBackRequestList
			// uses different UUIDs for the same names.
			setUri("/myCashBacks" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}

	public static class CashBackRequestList extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();

		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
		}

		public CashBackRequestList(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			// Same paging keys as CashBackList, aimed at the cash-back request history instead of
			// the cash backs themselves.
			setUri("/myCashBackRequests" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}

	public static class CashBackPartnersGroup extends Requester {
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		public CashBackPartnersGroup(ScreenPage screenPage) {
			super(screenPage, null);

			setUri("/cashBackPartnerGroups");
		}
	}
}
