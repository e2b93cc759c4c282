/*
 * Runs one HTTP request off the main thread and hands the outcome back to a listener on the main
 * thread. doInBackground checks connectivity, builds the connection from an HttpQuery, and sends
 * the body either as multipart parts or as a raw string. It then reads the reply. Failures are
 * returned rather than thrown, so onPostExecute passes the listener either an Exception or an
 * Object[] of response text and Set-Cookie values. Cookies are read from and written back to the
 * WebView CookieManager, so web pages and these requests share one cookie store.
 */
package com.ixrilin.wishbeen.common.requester.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.utils.FileLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Progress values are Objects because a single update carries a File and two Integers together.
 */
public class RequestAsyncTask extends AsyncTask<HttpQuery, Object, Object> {


	/**
	 * Receives both the final result and the multipart upload progress, and is called on the main
	 * thread.
	 */
	private OnProgressListener mListener;

	public RequestAsyncTask(OnProgressListener listener) {
		mListener = listener;
	}

	/**
	 * Joins all lines with no separator, so any line breaks in the body are dropped, for example
	 * "a\nb" becomes "ab".
	 */
	private String read(InputStream input) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		StringBuffer buf = new StringBuffer();
		String line;

		while ((line = in.readLine()) != null) {
			buf.append(line);
		}

		return new String(buf.toString().getBytes());
	}

	/**
	 * Writes the bytes to the connection's output stream and flushes them, which needs
	 * setDoOutput(true) to have been set on the connection first.
	 */
	private void write(HttpURLConnection urlConnection, byte[] data) throws IOException {
		DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
		dos.write(data);
		dos.flush();
	}

	/**
	 * Passes the value produced by doInBackground on unchanged, so the listener must check whether
	 * it is an Exception or an Object[].
	 */
	@Override
	public void onPostExecute(Object response) {
		super.onPostExecute(response);

		if (mListener != null) {
			mListener.onResult(response);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Expects exactly the (file, bytesRead, totalBytes) order that the multipart callback in
	 * doInBackground publishes.
	 */
	@Override
	public void onProgressUpdate(Object... progress) {
		super.onProgressUpdate(progress);
		File file = (File) progress[0];
		int bytesRead = ((Integer) progress[1]).intValue();
		int totalBytes = ((Integer) progress[2]).intValue();
		mListener.onProgressFile(file, bytesRead, totalBytes);
	}

	@Override
	public Object doInBackground(HttpQuery... arg0) {
		ConnectivityManager cm = (ConnectivityManager) BaseWishBeenApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active, connected network it returns at once with a NetworkException carrying a
		// localized message, and no connection is opened.
		if (netInfo == null || !netInfo.isConnected()) {
			String msg = BaseWishBeenApplication.context.getResources().getString(R.string.message_036);
			return new NetworkException(msg);
		}

		// Only the first query is used; any further arguments to execute are ignored.
		HttpQuery data = arg0[0];
		String stringURL = data.getRequestHostUrl() + data.getUri();
		String method = data.getMethod();
		Object param = data.getData();
		String contentType = data.getContentType();
		boolean hasOutput = data.hasOutput();

		String charset = data.getCharSet();
		String response = "";
		HttpURLConnection urlConnection = null;
		int errorCode = 0;

		try {
			URL url = new URL(stringURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Content-Type", contentType);
	        urlConnection.setRequestProperty("User-Agent", BaseWishBeenApplication.getInstance().getUserAgent());
            urlConnection.setRequestProperty("apptype", BaseWishBeenApplication.getInstance().getAppType());

			// Cookies stored for this URL, including ones set by WebViews, are attached so that
			// the server sees the same cookies.
			CookieManager manager = CookieManager.getInstance();
			String cookie = manager.getCookie(urlConnection.getURL().toString());

			if (cookie != null) {
				urlConnection.setRequestProperty("Cookie", cookie);
			}

			urlConnection.setRequestMethod(method);
			urlConnection.setDoOutput(hasOutput);

			// The content type must equal "multipart/form-data" exactly; a value with a boundary
			// or charset suffix falls through to the raw-string branch.
			if (contentType.equals("multipart/form-data")) {

				MultipartUtil multipartUtil = new MultipartUtil(urlConnection, charset);

				multipartUtil.setOnProgressListener(new MultipartUtil.OnProgressListener() {

					@Override
					public void onProgressFile(File file, int bytesRead, int totalBytes) {
						publishProgress(file, bytesRead, totalBytes);
					}
				});

				// For multipart the data must be a Map from field name to value; File values
				// become file parts, and anything else is sent as its string form.
				Map<String, Object> map = (Map<String, Object>) param;
				Object[] mapKeySet = map.keySet().toArray();
				for (int i = 0; i < mapKeySet.length; i++) {
					String key = (String) mapKeySet[i];
					Object value = map.get(key);

					if (value instanceof File) {
						File file = (File) value;
						multipartUtil.addFilePart(key, file);
					} else {
						multipartUtil.addFormField(key, "" + value);
					}
				}

				multipartUtil.write();

			} else {
				// A raw body is sent only when output is enabled and the data is neither null nor
				// equal to the empty string.
				if (hasOutput && param != null && !param.equals("")) {
					String dataString = param.toString();
					byte[] dataBytes = dataString.getBytes();

					write(urlConnection, dataBytes);
				}
			}

			// getResponseCode sends the request and waits for the status line.
			errorCode = urlConnection.getResponseCode();

			// Any status other than 200, including other 2xx codes such as 201, is returned as an
			// HttpErrorException. The error body is appended to its message when it can be read.
			if (errorCode != 200) {
				String errorMsg = errorCode + " ERROR  : " + url.toString();
				try {
					InputStream errorRes = urlConnection.getErrorStream();
					String errorResStr = read(errorRes);
					errorMsg += " \n" + errorResStr;
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				return new HttpErrorException(errorCode, errorMsg);
			}

			Map<String, List<String>> headers = urlConnection.getHeaderFields();

			List<String> cookies = headers.get("Set-Cookie");

			// Each Set-Cookie value is stored against the request URL, so later requests and
			// WebViews send it back.
			if (cookies != null) {
				for (String string : cookies) {
					FileLogger.v(getClass().getSimpleName(), "received cookie - " + stringURL + "\n\n");
					manager.setCookie(urlConnection.getURL().toString(), string);
				}
			}

			InputStream dataStream = urlConnection.getInputStream();
			response = read(dataStream);
			// The raw cookie list is returned as well, and it can be null when the reply set no
			// cookies.
			return new Object[] { response, cookies };

		} catch (IOException e) {
			return e;
		} finally {
			// Runs after every return inside the try, including the error returns, so the
			// connection is always released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public interface OnProgressListener {
		public void onResult(Object response);

		public void onProgressFile(File file, int bytesRead, int totalBytes);
	}

}
