/*
 * Builds the geodata lookups and the sitemap request. GeoDataGetterFromLatLng asks /geocode about
 * a latitude/longitude pair with fixed option flags. GeoLatLngFromAddress searches by free text.
 * Sitemap asks for the sitemap in the current language. Each class turns a UUID-keyed map into a
 * query string through its own name table.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonRequester {

	private CommonRequester() {}

	public static class GeoDataGetterFromLatLng extends Requester {
		public static final UUID PARAM_LATITUDE = UUID.randomUUID();
		public static final UUID PARAM_LONGITUDE = UUID.randomUUID();
		/*lang*/private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		private static final UUID ARAM_ADD_EN_US_GEOCODE = UUID.randomUUID();
		private static final UUID PARAM_CHECK_SPOT = UUID.randomUUID();
		private static final UUID PARAM_TIMEZONE = UUID.randomUUID();

		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			mapParamString.put(PARAM_LATITUDE, "lat");
			mapParamString.put(PARAM_LONGITUDE, "lng");
			mapParamString.put(PARAM_LANGUAGE, "language");

			mapParamString.put(ARAM_ADD_EN_US_GEOCODE, "addEnUSGeocode");

			mapParamString.put(PARAM_CHECK_SPOT, "checkSpot");
			mapParamString.put(PARAM_TIMEZONE, "timezone");
		}

		public GeoDataGetterFromLatLng(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage , params);

			// These four entries overwrite any caller values. The language follows the current
			// locale, addEnUSGeocode is requested, and checkSpot and timezone are turned off, so
			// callers supply only the coordinates.
			params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			params.put(ARAM_ADD_EN_US_GEOCODE, "true");
			params.put(PARAM_CHECK_SPOT, "false");
			params.put(PARAM_TIMEZONE, "false");

			String paramStr = BareRequester.makeParamString(mapParamString, params);
			setUri("/geocode" + "?" + paramStr);
		}
	}

	public static class GeoLatLngFromAddress extends Requester {
		public static final UUID PARAM_ADDRESS= UUID.randomUUID();

		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			// The address is sent under the query name text, not address.
			mapParamString.put(PARAM_ADDRESS, "text");
		}

		public GeoLatLngFromAddress(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage , params);

			String paramStr = BareRequester.makeParamString(mapParamString, params);
			setUri("/searchText" + "?" + paramStr);
		}
	}

	public static class Sitemap extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
		}

		/**
		 * One static map is shared by every Sitemap. Each construction puts the current language
		 * into it before building the URI, so a language change shows up on the next construction.
		 */
		private static Map<UUID, Object> param = new HashMap<UUID, Object>();

		public Sitemap(ScreenPage screenPage) {
			// Java requires the super call first, so the map is handed over before the language is
			// added to it.
			super(screenPage , param);

			param.put(PARAM_LANGUAGE , Initializer.getInstance().locale.getCurrentParamLanguage());

			String paramStr = BareRequester.makeParamString(mapParamString, param);
			setUri("/sitemap" + "?" + paramStr);
		}
	}
}
