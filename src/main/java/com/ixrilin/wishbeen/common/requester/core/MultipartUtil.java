/*
 * Builds and sends a multipart/form-data body over an HttpURLConnection. The constructor sets a
 * boundary based on the current time and chunked streaming. The add methods only collect headers,
 * form fields and files into maps. write() then applies the headers, opens the output stream and
 * writes every field, then every file, then the closing boundary. File progress reports running
 * byte counts across all files to an optional listener, so all add calls must come before write.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MultipartUtil {
	/**
	 * Used both as the chunk length for streaming and as the file read buffer.
	 */
	private static int BUFFER_SIZE = 2048;
	private final String boundary;
	private static final String LINE_FEED = "\r\n";
	private HttpURLConnection httpConn;
	private String charset;
	private OutputStream outputStream;
	private PrintWriter writer;
	private Map<String, String> mapHeader = new HashMap<String, String>();
	private Map<String, String> mapFormFileld = new HashMap<String, String>();

	private Map<String, File> mapFile = new HashMap<String, File>();

	private OnProgressListener mOnProgressListener;

	private int totalFileLength = 0, sendedFileLength = 0;

	public MultipartUtil(HttpURLConnection connection, String charset)
			throws IOException {
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";

		httpConn = connection;
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true); // indicates POST method
		httpConn.setDoInput(true);
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		httpConn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// Chunked mode lets the body stream without knowing its length first.
		httpConn.setChunkedStreamingMode(BUFFER_SIZE);
	}

	/**
	 * Joins lines without their line breaks.
	 */
	private String read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}

		String str = new String(sb.toString().getBytes());

		return str;
	}

	/**
	 * Adds a file part to the request
	 * 
	 * @param fieldName
	 *            field name
	 * @param uploadFile
	 *            file to upload
	 */
	public void addFilePart(String fieldName, File uploadFile) {

		mapFile.put(fieldName, uploadFile);
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	public void addFormField(String name, String value) {
		mapFormFileld.put(name, value);
	}

	public void addHeaderField(String name, String value) {
		mapHeader.put(name, value);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		mOnProgressListener = listener;
	}

	public void write() throws IOException {

		Object[] headerKeys = mapHeader.keySet().toArray();
		for (int idx = 0; idx < headerKeys.length; idx++) {
			String headerKey = (String) headerKeys[idx];
			httpConn.setRequestProperty(headerKey, mapHeader.get(headerKey));
		}

		// Request headers must be set before getOutputStream, which connects.
		outputStream = httpConn.getOutputStream();
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);

		Object[] formFieldkeys = mapFormFileld.keySet().toArray();
		for (int idx = 0; idx < formFieldkeys.length; idx++) {
			String formFieldkey = (String) formFieldkeys[idx];
			writeFormField(formFieldkey);
		}

		Object[] fileKeys = mapFile.keySet().toArray();

		for (int idx = 0; idx < fileKeys.length; idx++) {
			String fileKey = (String) fileKeys[idx];
			File file = mapFile.get(fileKey);
			// The total of all files is computed before any bytes are written, so progress has a
			// fixed total. The long lengths are narrowed into the int sum by the compound
			// assignment. For example, files of 1000 and 3000 bytes give 4000.
			totalFileLength += file.length();
		}

		for (int idx = 0; idx < fileKeys.length; idx++) {
			String fileKey = (String) fileKeys[idx];
			writeFile(fileKey);
		}

		writer.append(LINE_FEED).flush();

		// After a blank CRLF, "--boundary--" ends the body.
		writer.append("--" + boundary + "--").append(LINE_FEED);

		writer.flush();
		// Closing the writer also closes the connection's output stream.
		writer.close();
	}

	public void writeFile(String key) throws IOException {
		File file = mapFile.get(key);

		String fieldName = key;
		String fileName = null;

		fileName = BaseWishBeenApplication.packageName;
		fileName = file.getPath();
		long fLength = file.length();
		// Only file.getName() is sent as the filename. The path is not sent.
		fileName = file.getName();

		writer.append("--" + boundary).append(LINE_FEED);
		writer.append(
				"Content-Disposition: form-data; name=\"" + fieldName
						+ "\"; filename=\"" + fileName + "\"").append(LINE_FEED);

		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The part headers are flushed before the raw bytes go straight to outputStream, so they
		// come first in the stream.
		writer.flush();

		InputStream inputStream = null;

		inputStream = new FileInputStream(file);

		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead = -1;

		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				outputStream.flush();
				// The count keeps growing across files. With the 4000-byte total above, the first
				// 2048-byte chunk reports 2048 of 4000.
				sendedFileLength += bytesRead;

				if (mOnProgressListener != null) {
					mOnProgressListener.onProgressFile(file, totalFileLength,
							sendedFileLength);
				}

			}
		} finally {
			inputStream.close();
		}

		// This CRLF ends the part and is only sent when the writer next flushes.
		writer.append(LINE_FEED);
	}

	/**
	 * Writes a form field to the request
	 * 
	 * @param key
	 *            field name
	 */
	public void writeFormField(String key) {
		String value = mapFormFileld.get(key);
		// Each field is its own part: a boundary line, disposition and type headers, a blank line,
		// then the value.
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + key + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset)
				.append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	public void writeHeaderField(String key) {
		String value = mapHeader.get(key);
		// Writes the header into the body through writer, unlike write(), which sets headers on
		// the connection.
		writer.append(key + ": " + value).append(LINE_FEED);
	}

	public static interface OnProgressListener {
		public void onProgressFile(File file, int totalFileLength,
				int sendedFileLength);
	}
}
