package com.garvelio.poohar.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Downloads a URL to a file, reporting progress. On failure errCode holds the code the callers
 * turn into a dialog: 17 the file cannot be written (SD card), 18 the download failed, 19 not
 * enough space, 20 cancelled, 21 no network or server unreachable, 22 blank URL or time out.
 */
public class FileDownloader {

	public interface Callbacks {
		/**
		 * @param progress share of the file received, 0 to 1
		 */
		void updateProgress(float progress);
	}

	public Callbacks progress;
	public int errCode;

	private Context context;
	/**
	 * volatile because cancel runs on a different thread from download.
	 */
	private volatile boolean isCancel;
	private volatile HttpURLConnection connection;

	public FileDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Writes the body of url to path, replacing the file. Returns false and sets errCode on
	 * failure.
	 */
	public boolean download(String url, String path) {
		if (TextUtils.isEmpty(url)) {
			errCode = 22;
			return false;
		}
		if (!NetworkUtil.isConnected(context)) {
			errCode = 21;
			return false;
		}
		try {
			// Kept in the field so cancel can disconnect it, which makes a blocked read throw.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errCode = 18;
				return false;
			}
			// -1 when the server sends no length. The space check then passes and no progress is
			// reported.
			int length = connection.getContentLength();
			if (!StorageUtil.isSDCardEnough(length)) {
				errCode = 19;
				return false;
			}
			FileOutputStream out;
			try {
				// Opened only after the HTTP and space checks, so an earlier failure leaves an
				// existing file at path untouched.
				out = new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				errCode = 17;
				return false;
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int count;
			int total = 0;
			try {
				// The flag is checked before each read of up to 8192 bytes. For example, 4096 of
				// 16384 bytes reports progress 0.25.
				while (!isCancel && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					if (progress != null && length > 0) {
						progress.updateProgress((float) total / length);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (isCancel) {
				errCode = 20;
				return false;
			}
			return true;
		} catch (ConnectException | UnknownHostException e) {
			errCode = 21;
		} catch (SocketTimeoutException e) {
			errCode = 22;
		} catch (Exception e) {
			// A read broken by cancel's disconnect arrives here as an IOException and is reported
			// as 20, not 18.
			errCode = isCancel ? 20 : 18;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}

	/**
	 * Stops a running download; download then returns false with errCode 20.
	 */
	public void cancel() {
		// The flag is set before disconnecting so download sees it when its read fails. isCancel
		// is never cleared, so every later download on this object returns false with 20.
		isCancel = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
