/*
 * Builds the autocomplete lookups for places, cities and spots. Each nested Requester takes the
 * caller's UUID-keyed parameter map, writes the current locale language into it, turns it into a
 * query string through its own name table, and sets the resulting URI. The three classes differ
 * only in their path. Every PARAM_ constant is a fresh random UUID, so callers must use the
 * constants of the exact class they construct.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AutoComplete {

	/**
	 * The constructor is private, so the outer class only groups the request types. The context
	 * argument is ignored.
	 */
	private AutoComplete(Context context) {}

	public static class Place extends Requester {
		/*lang*/ public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_TEXT = UUID.randomUUID();

		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_TEXT, "text");
		}

		public Place(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage , params);

			// Overwrites any language the caller supplied, and writes into the caller's own map,
			// which therefore holds the language afterwards.
			params.put(PARAM_LANGUAGE , Initializer.getInstance().locale.getCurrentParamLanguage());

			// The name table decides the query names, so PARAM_TEXT is sent as text and
			// PARAM_LANGUAGE as language.
			String paramStr = BareRequester.makeParamString(mapParamString, params);
			setUri("/autocomplete/place" + "?" + paramStr);

		}
	}

	/**
	 * Built the same way as Place, but its PARAM_ keys are separate random UUIDs, so
	 * Place.PARAM_TEXT has no entry in this class's table.
	 */
	public static class City extends Requester {
		/*lang*/ public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_TEXT = UUID.randomUUID();

		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_TEXT, "text");
		}

		public City(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage , params);

			params.put(PARAM_LANGUAGE , Initializer.getInstance().locale.getCurrentParamLanguage());

			String paramStr = BareRequester.makeParamString(mapParamString, params);
			setUri("/autocomplete/city" + "?" + paramStr);

		}
	}

	/**
	 * Same construction again, aimed at /autocomplete/spot, with its own distinct UUID keys.
	 */
	public static class Spot extends Requester {
		/*lang*/ public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_TEXT = UUID.randomUUID();

		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_TEXT, "text");
		}

		public Spot(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage , params);

			params.put(PARAM_LANGUAGE , Initializer.getInstance().locale.getCurrentParamLanguage());

			String paramStr = BareRequester.makeParamString(mapParamString, params);
			setUri("/autocomplete/spot" + "?" + paramStr);

		}
	}
}
