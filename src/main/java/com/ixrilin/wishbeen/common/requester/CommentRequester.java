/*
 * Builds the comment requests: a paged listing for a discussion, deletion by id, and posting a new
 * comment or reply. List fills in fixed paging, sorting, language and count values before it
 * encodes its query. Register assembles a JSON body whose content shape depends on whether the
 * discussion is a plan or a note. It adds a reply target when the sub-comment flag is "true".
 * Delete and Register take String-valued maps, unlike List.
 */
package com.ixrilin.wishbeen.common.requester;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommentRequester {

	private CommentRequester() {}

	public static class List extends Requester{
		/*queryParam*/public static final UUID PARAM_DISCUSSION_ID = UUID.randomUUID();
		/*queryParam*/public static final UUID PARAM_DISCUSSION_TYPE = UUID.randomUUID();
		/*queryParam*/private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		/*queryParam*/private static final UUID PARAM_NEED_COUNT = UUID.randomUUID();
		/*queryParam*/public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		/*queryParam*/public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		/*queryParam*/private static final UUID PARAM_SORT_BY = UUID.randomUUID();
		/*queryParam*/private static final UUID PARAM_CONTENT_TYPE = UUID.randomUUID();

		/**
		 * Maps every key, public or private, to its query name. The private keys can only be
		 * filled by the constructor below, and content.type is the only dotted name.
		 */
		private static Map<UUID , String> mapParamString = new HashMap<UUID , String>();
		static {
			mapParamString.put(PARAM_DISCUSSION_ID, "discussionId");
			mapParamString.put(PARAM_DISCUSSION_TYPE, "discussionType");
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_NEED_COUNT, "needCount");
			mapParamString.put(PARAM_PAGE_NUM, "pageNum");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_SORT_BY, "sortBy");
			mapParamString.put(PARAM_CONTENT_TYPE , "content.type");
		}

		public List(ScreenPage screenPage , Map<UUID, Object> params) {
			super(screenPage, params);
			// These four values overwrite whatever the caller put in, so the page size is always
			// 20 and the sort order is always latest.
			params.put(PARAM_PER_PAGE , 20);
			params.put(PARAM_SORT_BY , "latest");
			params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			params.put(PARAM_NEED_COUNT , "true");

			// PARAM_DISCUSSION_TYPE must be present: a missing value makes the equals call below
			// throw NullPointerException. A "plan" discussion lists content type c; every other
			// type lists all.
			String discussionType = (String)params.get(PARAM_DISCUSSION_TYPE);

			if(discussionType.equals("plan")) {
				params.put(PARAM_CONTENT_TYPE , "c");
			} else {
				params.put(PARAM_CONTENT_TYPE , "all");
			}

			setUri("/comments" + "?" + BareRequester.makeParamString(mapParamString, params));


		}
	}
	public static class Delete extends Requester{
		public static final UUID PARAM_ID = UUID.randomUUID();

		public Delete(ScreenPage screenPage, Map<UUID , String> params) {
			super(screenPage, null);

			// The id goes straight into the path, so an id of abc123 yields DELETE
			// /comment/abc123.
			String id = params.get(PARAM_ID);

			setMethod("DELETE");
			setUri("/comment/"+id);
		}
	}

	public static class Register extends Requester {
		public static final UUID PARAM_DISCUSSION_TYPE = UUID.randomUUID();
		public static final UUID PARAM_DISCUSSION_ID = UUID.randomUUID();

		public static final UUID PARAM_TEXT = UUID.randomUUID();
		public static final UUID PARAM_PLAN_NAME = UUID.randomUUID();
		public static final UUID PARAM_PLAN_OWNER_ID = UUID.randomUUID();
		public static final UUID PARAM_TYPE = UUID.randomUUID();

		public static final UUID PARAM_RCT = UUID.randomUUID();
		public static final UUID PARAM_AUTHOR_ID = UUID.randomUUID();
		public static final UUID PARAM_SUB_COMMENT_YN = UUID.randomUUID();

		public Register(ScreenPage screenPage, Map<UUID, String> params) {
			super(screenPage, null);

			// Forces the content type to c in the caller's map before it is read below.
			params.put(PARAM_TYPE, "c");

			ObjectNode jData = new ObjectMapper().createObjectNode();
			jData.put("discussionId", params.get(PARAM_DISCUSSION_ID));
			jData.put("discussionType", params.get(PARAM_DISCUSSION_TYPE));

			// Only plan and note are accepted. A plan comment also carries the plan owner and plan
			// name. Any other discussion type throws before a method or URI is set.
			if(params.get(PARAM_DISCUSSION_TYPE).equals("plan")) {//plan
				ObjectNode jContent = JsonUtils.createObjectNode();
				jContent.put("text", params.get(PARAM_TEXT));
				jContent.put("planOwnerId", params.get(PARAM_PLAN_OWNER_ID));
				jContent.put("planName", params.get(PARAM_PLAN_NAME));
				jContent.put("type", params.get(PARAM_TYPE));


				jData.put("content", jContent);

			} else if(params.get(PARAM_DISCUSSION_TYPE).equals("note")) { //note
				ObjectNode jContent = JsonUtils.createObjectNode();
				jContent.put("text", params.get(PARAM_TEXT));
				jContent.put("type", params.get(PARAM_TYPE));
				jData.put("content", jContent);
			} else {
				throw new RuntimeException("Not supported comment type!!!");
			}
			// The null check comes first, so a map without the flag skips the reply fields. Only
			// the exact string "true" adds the to object holding the author id, plus rct.
			if(params.get(PARAM_SUB_COMMENT_YN)!=null && params.get(PARAM_SUB_COMMENT_YN).equals("true")) {
				ObjectNode jTo = JsonUtils.createObjectNode();
				jTo.put("_id", params.get(PARAM_AUTHOR_ID));
				jData.put("to", jTo);
				jData.put("rct", params.get(PARAM_RCT));
			}

			String body = jData.toString();

			setMethod("POST");
			setUri("/comment");
			setData(body);

		}
	}
}
