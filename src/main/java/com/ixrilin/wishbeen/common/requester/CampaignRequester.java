/*
 * Requests a paged, sorted campaign list. The constructor turns the page number, page size and
 * sort key from the caller's map into the /campaigns query string.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CampaignRequester {

	private CampaignRequester(Context context) {}

	public static class List extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		/**
		 * Public and mutable table that links each random UUID key to the query name sent to the
		 * server, for example PARAM_PER_PAGE to perPage.
		 */
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
		}

		public List(ScreenPage screenPage, Map<UUID, Object> params) {
			super(screenPage, params);
			setUri("/campaigns" + "?" + BareRequester.makeParamString(mapParamKeys, params));
		}
	}
}
