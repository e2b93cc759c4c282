/*
 * Sends an HttpQuery on an AsyncTask, parses the JSON reply and either gives a Response to a
 * listener or returns it to a blocking caller. request stores the Requester and listener, execute
 * fills in a blank host and starts a RequestAsyncTask, and the task's onResult goes through
 * requestBridgeCallback to doResult. doResult rejects a nonzero resultCode through checkResult and
 * turns cookie headers into a map. Failures go to an error listener when there is one, and
 * otherwise to the Requester's ScreenPage. mRequester and mListener are instance fields that each
 * request or requestSync call overwrites, and the callbacks read whatever was set last.
 */
package com.ixrilin.wishbeen.common.requester.core;

import android.os.AsyncTask;
import android.webkit.CookieSyncManager;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BareRequester {

	static {
		// Runs once when the class loads, so the CookieSyncManager singleton exists before any
		// request is made.
		CookieSyncManager.createInstance(BaseWishBeenApplication.context);
	}

	// VARIABLE
	private Requester.OnRequestFinishListener mListener;
	private Requester mRequester;

	// ========================
	// PRIVATE
	// ========================

	private Response doResult(Object[] res) throws Exception {
		// The task result is a two-element array: element 0 is the response body and element 1 is
		// the list of raw cookie header strings, which may be null.
		String sData = (String) res[0];
		List<String> cookies = (List<String>) res[1];

		JsonNode node;
		try {
			node = JsonUtils.stringToJsonNode(sData);
		} catch (Exception e) {
			// A body that is not JSON is wrapped in a RuntimeException with the URI, and onError
			// rethrows RuntimeExceptions when an error listener is set.
			throw new RuntimeException(
					"ReqUri : " + mRequester.mQuery.getUri(), e);
		}

		Response response = new Response();
		// data 부분만 뽑에서 넣어주고 자식이 가공처리한다.(resultCode 체크는 이미 된상태)
		JsonNode nodeData = checkResult(node);
		response.nodeData = nodeData;
		response.httpQuery = mRequester.mQuery;

		HashMap<String, HttpCookie> mapCookies = new HashMap<String, HttpCookie>();

		if (cookies != null) {
			for (int idx = 0; idx < cookies.size(); idx++) {
				String str = (String) cookies.get(idx);
				// Drops the attributes and splits at the first '='. For example, "sid=abc; Path=/"
				// becomes key "sid" and value "abc". A header with no '=' throws
				// StringIndexOutOfBoundsException, which reaches onError.
				int semicolon = str.indexOf(";");
				if (semicolon >= 0) {
					str = str.substring(0, semicolon);
				}
				String key = str.substring(0, str.indexOf("="));
				String value = str.substring(str.indexOf("=") + 1, str.length());

				HttpCookie cookie = new HttpCookie(key, value);
				// When a cookie name repeats, the later header replaces the earlier one.
				mapCookies.put(key, cookie);
			}
		}
		response.cookies = mapCookies;
		return response;
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR, so requests can run in parallel. If StringUtils.isEmpty reports true for the
	 * query's host, the host from Initializer is filled in before the task starts.
	 */
	private synchronized AsyncTask<HttpQuery, Object, Object> execute(
			HttpQuery query, RequestAsyncTask.OnProgressListener listener) {
		if(StringUtils.isEmpty(query.getRequestHostUrl())){
			query.setRequestHostUrl(Initializer.getInstance().requestHostUrl);
		}
		
		return new RequestAsyncTask(listener).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, query);
	}

	/**
	 * Only login type 2 (email and password) sends a request. Any other type is reported as an
	 * error to the listener if it accepts errors, and otherwise to the ScreenPage.
	 */
	private void login(Requester.OnRequestFinishListener listener) {

		final Account account = Initializer.getInstance().account;
		HashMap<UUID, Object> mapParams;
		mapParams = new HashMap<UUID, Object>();
		if (Initializer.getInstance().account.getLoginType() == 2) {

			mapParams
					.put(SignRequester.WishbeenLogin.PARAM_EMAIL, account.getEmail());
			mapParams.put(SignRequester.WishbeenLogin.PARAM_PASSWORD,
					account.getPassword());

			// Normal Login
			new SignRequester.WishbeenLogin(mRequester.mScreenPage, mapParams).req(listener);

		} else {
			Exception e = new Exception("Not supported Login type!");

			// DISPATCH EXCEPTION
			if (listener instanceof Requester.OnErrorRequestFinishListener) {
				((Requester.OnErrorRequestFinishListener) listener).onError(e);
			} else {
				ScreenPage sp = mRequester.mScreenPage;
				if (sp != null) {
					sp.handleException(e);
				}
			}

		}

	}

	private void requestBridgeCallback(Object res) {
		// SYNC
		if (mRequester.isSyncMode()) {
			return;
		}

		if (res instanceof Exception) {
			onError((Exception) res);
		} else if (res instanceof Object[]) {
			try {
				Object[] r = (Object[]) res;
				Response resCode = doResult(r);
				onSuccess(resCode);
			} catch (Exception e) {
				onError(e);
			}
		} else {
			// Only an Exception or an Object[] is expected from the task. Anything else ends here.
			throw new RuntimeException("Not Supported Result type!!!");
		}

	}

	// ========================
	// STATIC
	// ========================

	/**
	 * 스트링 형식의 이름과 Object 로된 값을 쓰면 하나의 string 으로 만들어준다.
	 */
	public static String makeParamString(Map<UUID, String> mapParamNames,
			Map<UUID, Object> nodeParamValue) {
		// Encodes values and passes haltOnErr as true. The missing-name check in the four-argument
		// overload runs only when haltOnErr is false, so this call skips it.
		return makeParamString(mapParamNames, nodeParamValue, true, true);
	}

	public static BareRequester newInstance() {
		return new BareRequester();
	}

	// ========================
	// METHOD
	// ========================
	public JsonNode checkResult(JsonNode node) throws RequestException {
		// A missing "resultCode" field makes get return null and causes a NullPointerException.
		// Any nonzero code throws a RequestException that carries the whole node and the query.
		Integer resultCode = node.get("resultCode").asInt();
		if (resultCode != 0) {

			RequestException e = new RequestException(node,
					mRequester.mQuery);
			throw e;
		}

		JsonNode nodeData = node.get("data");
		return nodeData;
	}

	public void onError(Exception e) {

		// With an error listener, RuntimeExceptions are rethrown on the callback thread and all
		// other exceptions go to the listener. Without one, the ScreenPage handles the error, and
		// with no page a RuntimeException is thrown.
		if (mListener != null && mListener instanceof Requester.OnErrorRequestFinishListener) {
			
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else if (e instanceof RequestException) {
				((Requester.OnErrorRequestFinishListener) mListener).onError(e);
			} else {
				// 커스텀의 custom exception 을 던진 경우. requester 개발자가 처리한다고
				// 판단한다.
				((Requester.OnErrorRequestFinishListener) mListener).onError(e);
			}
		} else {
			ScreenPage sp = mRequester.mScreenPage;
			if (sp != null) {
				sp.handleException(e);
			} else {
				throw new RuntimeException("No Exception Handler", e);
			}
		}
	}

	public void onSuccess(Response result) {

		// 요청 시 Listener 를 못넘겼거나 뭔가 잘못되어 Listener 가 없는데 성공을 받은 상태. 따라서 무시한다.
		if (mListener == null) {
			return;
		}

		mListener.onSuccess(result);
	}

	public void request(Requester requester, HttpQuery query,
			Requester.OnRequestFinishListener listener) {
		// Both fields must be set before execute, because the task's callbacks read them when the
		// task finishes.
		this.mRequester = requester;

		this.mListener = listener;

		execute(query,
				new RequestAsyncTask.OnProgressListener() {

					@Override
					public void onProgressFile(File file, int totalFileLength,
							int sendedFileLength) {
						// For example, 512 of 2048 bytes sent gives 25.
						int percent = (int) (((double) sendedFileLength / (double) totalFileLength) * 100);

						if (mListener instanceof Requester.OnRequestProgressListener)
							((Requester.OnRequestProgressListener) mListener)
									.onProceed(percent, file.getName());
					}

					@Override
					public void onResult(Object res) {
						requestBridgeCallback(res);
					}
				});

	}

	public Response requestSync(Requester requester, HttpQuery query)
			throws Exception {
		this.mRequester = requester;

		// Passes no progress listener and leaves mListener unchanged. get blocks for up to 20
		// seconds and throws TimeoutException when that runs out.
		AsyncTask<HttpQuery, Object, Object> task = execute(
				query, null);
		Object res = task.get(20, TimeUnit.SECONDS);
		if (res instanceof Exception) {
			// An exception that the task returned as its result is rethrown here. Otherwise the
			// same doResult path as the asynchronous request is used.
			throw (Exception) res;
		}
		Object[] r = (Object[]) res;
		Response resCode = doResult(r);
		return resCode;

	}

	/**
	 * Walks the value map and keeps only keys that also have a name. A List value repeats the name
	 * for each element. For example, names {A:"pageNum", B:"tag"} and values {A:2, B:[x,y]} give
	 * "pageNum=2&tag=x&tag=y", in HashMap iteration order.
	 */
	public static String makeParamString(Map<UUID, String> mapParamNames,
			Map<UUID, Object> nodeParamValue, boolean encode, boolean haltOnErr) {

		Map<UUID, String> mapTemp = new HashMap<UUID, String>();
		// The copy loses each name once it is used, so whatever is left at the end are names that
		// had no value.
		mapTemp.putAll(mapParamNames);

		List<String> listTempParam = new ArrayList<String>();

		Object[] paramNameKeys = nodeParamValue.keySet().toArray();
		for (int idx = 0; idx < paramNameKeys.length; idx++) {
			UUID paramKey = (UUID) paramNameKeys[idx];
			if (mapTemp.get(paramKey) != null) {
				if (nodeParamValue.get(paramKey) instanceof List<?>) {
					List<?> value = (List<?>) nodeParamValue.get(paramKey);
					for (int eachValue = 0; eachValue < value.size(); eachValue++) {
						String val = String.valueOf(value.get(eachValue));
						if (encode)
							val = Utils.encodeParam(val);
						listTempParam.add(mapTemp.get(paramKey) + "=" + val);
					}
					mapTemp.remove(paramKey);
				} else {
					String value = nodeParamValue.get(paramKey).toString();
					if (value != null) {
						if (encode)
							value = Utils
									.encodeParam(nodeParamValue.get(paramKey)
											.toString());
						// remove both returns the name and marks it as used.
						listTempParam.add(mapTemp.remove(paramKey) + "="
								+ value);
					}
				}
			}

		}

		// When haltOnErr is false, the first leftover name causes a RuntimeException that reports
		// it.
		if (!haltOnErr) {
			// 파라미터명을 몇개라도 못써놨을 가능성이 있다면 생각한다.
			Iterator<UUID> iterKey = mapTemp.keySet().iterator();
			if (iterKey.hasNext()) {
				UUID uuid = iterKey.next();
				String paramName = mapTemp.get(uuid);
				RuntimeException re = new RuntimeException("There is no param value of [" + paramName + "] Name");
				throw re;
			}
		}

		// paramString 을 조립한다.
		String str = "";
		for (int idx = 0; idx < listTempParam.size(); idx++) {
			str += listTempParam.get(idx);
			if (idx != listTempParam.size() - 1) {
				str += "&";
			}
		}

		return str;
	}

	/**
	 * Blocking form of the login above. Any type other than 2 throws instead of dispatching the
	 * error.
	 */
	private void login() throws Exception {
		final Account account = Initializer.getInstance().account;
		HashMap<UUID, Object> mapParams;
		mapParams = new HashMap<UUID, Object>();
		int loginType = account.getLoginType();
		if (loginType == 2) {

			mapParams.put(SignRequester.WishbeenLogin.PARAM_EMAIL, account.getEmail());
			mapParams.put(SignRequester.WishbeenLogin.PARAM_PASSWORD, account.getPassword());

			// Normal Login
			new SignRequester.WishbeenLogin(mRequester.mScreenPage, mapParams).reqSync();
		} else {
			throw new Exception("Not supported login type!");
		}
	}

}
