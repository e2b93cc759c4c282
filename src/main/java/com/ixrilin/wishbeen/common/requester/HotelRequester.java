/*
 * Requests hotel data for one spot and stay. The constructor encodes the spot id, check-in and
 * check-out dates and room count from the caller's map into the /hotel query string.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HotelRequester {
	public static class Hotel extends Requester {
		public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_CHECK_IN_DATE = UUID.randomUUID();
		public static final UUID PARAM_CHECK_OUT_DATE = UUID.randomUUID();
		public static final UUID PARAM_ROOMS = UUID.randomUUID();

		/**
		 * Public and mutable table linking each random UUID key to its query name, for example
		 * PARAM_ROOMS to rooms. Keys from other requester classes have no entry here.
		 */
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_SPOT_ID, "spotId");
			mapParamKeys.put(PARAM_CHECK_IN_DATE, "checkInDate");
			mapParamKeys.put(PARAM_CHECK_OUT_DATE, "checkOutDate");
			mapParamKeys.put(PARAM_ROOMS, "rooms");

		}

		public Hotel(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			setUri("/hotel" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}
}
