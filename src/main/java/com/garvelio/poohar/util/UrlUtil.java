package com.garvelio.poohar.util;

import android.webkit.URLUtil;

public class UrlUtil {

	/**
	 * True for an http or https URL; false for null, empty or any other text.
	 */
	public static boolean checkURL(String url) {
		// Only the scheme prefix is tested, ignoring case; the host and the rest are not
		// validated.
		return URLUtil.isNetworkUrl(url);
	}
}
