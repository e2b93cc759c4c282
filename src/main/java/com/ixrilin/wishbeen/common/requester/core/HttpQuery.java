/*
 * Holds one HTTP request's settings: URI, host, method, content type, body data and parameters.
 * The defaults are GET and JSON. Multipart content forces POST through getMethod, and it is the
 * only content type sent without a charset suffix.
 */
package com.ixrilin.wishbeen.common.requester.core;

import java.util.Map;
import java.util.UUID;

public class HttpQuery {

	// CONSTANTS
	private static String CHAR_SET = "UTF-8";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CONTENT_TYPE_TEXT = "application/text";
	public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";

	// PARAMS
	private String mUri;
	private Object mData;
	private String mMethod = METHOD_GET;
	private Map<UUID, Object> mParam;
	private boolean mHasMoreData;
	/**
	 * A blank host is filled from Initializer by BareRequester.execute before sending.
	 */
	private String mRequestHostUrl;
	private String mContentType = CONTENT_TYPE_JSON;

	// INIT
	public HttpQuery() {
		super();
	}

	// GET/SET
	public String getCharSet() {
		return CHAR_SET;
	}

	public String getContentType() {
		if (!mContentType.equals(CONTENT_TYPE_MULTIPART)) {
			// For example, the JSON default becomes "application/json; charset=UTF-8".
			return mContentType + "; charset=" + CHAR_SET;
		}

		return mContentType;
	}

	public Object getData() {
		return mData;
	}

	public String getMethod() {

		// 멀티파트 형식은 포스트여야한다.
		if (mContentType.equals(CONTENT_TYPE_MULTIPART)) {
			// This overwrites mMethod, so while the content type is multipart any setMethod value
			// is replaced by POST.
			mMethod = this.METHOD_POST;
		}

		return mMethod;
	}

	public Map<UUID, Object> getParam() {
		return mParam;
	}

	public String getRequestHostUrl() {
		return mRequestHostUrl;
	}

	public String getUri() {
		return mUri;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public boolean hasOutput() {
		String method = getMethod();
		// True for POST, PUT and any other method except GET and DELETE.
		return !(method.equals(this.METHOD_GET) || method
				.equals(this.METHOD_DELETE));
	}

	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}

	public void setData(Object data) {
		this.mData = data;
	}

	public void setHasMoreData(boolean has) {
		mHasMoreData = has;
	}

	public void setMethod(String method) {
		this.mMethod = method;
	}

	public void setParam(Map<UUID, Object> param) {
		this.mParam = param;
	}

	public void setRequestHostUrl(String url) {
		mRequestHostUrl = url;
	}

	public void setUri(String uri) {
		this.mUri = uri;
	}

}
