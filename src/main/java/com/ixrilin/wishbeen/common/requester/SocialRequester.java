/*
 * Builds GET requests for Facebook post counts and comments. Map values are concatenated into the
 * query as they are, without URL encoding, so a missing key becomes the text "null".
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.Map;
import java.util.UUID;

/**
 * sns 공통 기능
 */
public class SocialRequester {

    // 페북 게시물 카운트 조회.
    public static class FacebookCount extends Requester {
	public static final UUID PARAM_POST_IDS = UUID.randomUUID();

	public FacebookCount(ScreenPage scope, Map<UUID, Object> params) {
	    super(scope, params);
	    setMethod("GET");
	    setUri("/fbCount?postIds=" + params.get(PARAM_POST_IDS));
	}
    }

    // 페북글 댓글 조회
    public static class FacebookComments extends Requester {
	public static final UUID PARAM_POST_ID = UUID.randomUUID();
	public static final UUID PARAM_NEXT_PAGE = UUID.randomUUID();

	public FacebookComments(ScreenPage scope, Map<UUID, Object> params) {
	    super(scope, params);
	    setMethod("GET");

	    // A present next-page value is appended after "&" with no name, so it must already be
	    // query text. A key present with a null value still takes this branch and appends "&null".
	    if (!params.containsKey(PARAM_NEXT_PAGE)) {
		setUri("/fbComments?postId=" + params.get(PARAM_POST_ID));

	    } else {
		setUri("/fbComments?postId=" + params.get(PARAM_POST_ID) + "&" + params.get(PARAM_NEXT_PAGE));
	    }
	}
    }

}
