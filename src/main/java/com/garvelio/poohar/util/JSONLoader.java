package com.garvelio.poohar.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with GET and returns the body as text.
 */
public class JSONLoader {

	/**
	 * volatile so that cancel, running on another thread, sees the connection getJasonString
	 * opened.
	 */
	private volatile HttpURLConnection connection;

	/**
	 * The response body, or null when the request fails, the answer is not 200 or the request
	 * was cancelled.
	 */
	public String getJasonString(String url) {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s between reads. A stalled server ends in an exception, and
			// null is returned.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Stops a running request.
	 */
	public void cancel() {
		// Disconnecting makes a blocked read throw, so getJasonString returns null.
		if (connection != null) {
			connection.disconnect();
		}
	}
}
