/*
 * Requests the favorspots resource for one user. The constructor encodes the caller's
 * PARAM_USER_ID value as the userId query parameter.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FavorSpotsRequester extends Requester {
	public static final UUID PARAM_USER_ID = UUID.randomUUID();

	/**
	 * Only PARAM_USER_ID has a name here, so it is the one key this request is built to encode.
	 */
	private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();

	static {
		mapParamString.put(PARAM_USER_ID, "userId");
	}

	public FavorSpotsRequester(ScreenPage screenPage , Map<UUID, Object> params) {
		super(screenPage , params);

		String paramStr = BareRequester.makeParamString(mapParamString, params);
		setUri("/favorspots" + "?" + paramStr);
	}
}
