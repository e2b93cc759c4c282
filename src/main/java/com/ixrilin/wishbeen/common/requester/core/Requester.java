/*
 * Base for one API call: it owns an HttpQuery that subclasses or callers fill through the setters,
 * and hands the query to a BareRequester to run. A call can be asynchronous through req(listener),
 * where the listener receives a Response, or synchronous through reqSync, which returns the
 * Response or throws.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.ixrilin.wishbeen.common.base.ScreenPage;

import java.util.Map;
import java.util.UUID;

public abstract class Requester {
	/**
	 * A new random UUID is made on each process start, so its value is not stable across runs.
	 */
	public static final UUID PARAM_TEMP = UUID.randomUUID();

	public HttpQuery mQuery;
	private OnRequestFinishListener mListener;
	private BareRequester mRequester;
	public ScreenPage mScreenPage;

	public Requester(ScreenPage page, Map<UUID, Object> params) {
		mScreenPage = page;
		mRequester = BareRequester.newInstance();
		mQuery = new HttpQuery();
		mQuery.setParam(params);
	}

	/**
	 * True until req(listener) has stored a listener.
	 */
	public boolean isSyncMode() {
		return (mListener == null) ? true : false;
	}

	/**
	 * Without a ScreenPage, only listeners that also implement onError are accepted; any other
	 * listener causes a RuntimeException before the request starts.
	 */
	public void req(OnRequestFinishListener listener) {
		if (mScreenPage == null && !(listener instanceof Requester.OnErrorRequestFinishListener)) {
			throw new RuntimeException("No Exception Handler");
		}

		mListener = listener;
		req();
	}

	public Response reqSync() throws Exception {
		return mRequester.requestSync(this, mQuery);
	}

	public void setContentType(String contentType) {
		mQuery.setContentType(contentType);
	}

	public void setData(Object data) {
		mQuery.setData(data);
	}

	public void setMethod(String method) {
		mQuery.setMethod(method);
	}

	public void setRequestHostUrl(String requestHostUrl) {
		mQuery.setRequestHostUrl(requestHostUrl);
	}

	public void setUri(String uri) {
		mQuery.setUri(uri);
	}

	/**
	 * Uses whatever listener is stored at that moment, which is null if req(listener) was never
	 * called.
	 */
	public void req() {
		mRequester.request(this, mQuery, mListener);
	}

	public interface OnRequestFinishListener {
		public void onSuccess(Response rep);
	}

	public interface OnErrorRequestFinishListener extends OnRequestFinishListener {
		public void onError(Exception e);
	}

	public interface OnRequestProgressListener extends OnErrorRequestFinishListener {
		public void onProceed(int total, String fileName);
	}
}
