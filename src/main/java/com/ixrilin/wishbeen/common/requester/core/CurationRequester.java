/*
 * Builds the curation list request. List adds the current language to the caller's parameter map
 * and then appends the map, turned into a query string, to /mainpage/curation.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CurationRequester {

	public static class List extends Requester{
		// param
		private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SERVICETYPE = UUID.randomUUID();
		public static final UUID PARAM_CURATION_TAG = UUID.randomUUID();
		public static final UUID PARAM_REGION = UUID.randomUUID();
		public static final UUID PARAM_PAGENUM = UUID.randomUUID();
		public static final UUID PARAM_TEXT = UUID.randomUUID();
		
		private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static{
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_SERVICETYPE, "serviceType");
			mapParamString.put(PARAM_CURATION_TAG, "curationTag");
			mapParamString.put(PARAM_REGION, "searchByRegion");
			mapParamString.put(PARAM_PAGENUM, "pageNum");
			mapParamString.put(PARAM_TEXT, "searchByContent");
		}

		public List(ScreenPage sp, Map<UUID, Object> params) {
			super(sp, params);

			// This writes into the caller's map, and it must happen before makeParamString so that
			// the language appears in the URI.
			params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			
			// Parameters with no entry in mapParamString are left out of the URI.
			setUri("/mainpage/curation?" + 
					BareRequester.makeParamString(mapParamString, params));
			
		}
	}
	private CurationRequester(){
		
	}
}
