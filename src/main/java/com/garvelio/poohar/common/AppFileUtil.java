/*
 * Builds storage paths as plain strings by joining AppConstants.ARO_DIR or SNAPSHOT_DIR,
 * File.separator and a name that the caller passes or that is cut from a URL. Each method returns
 * null for a null or empty key argument instead of a path, and nothing here touches the file
 * system. The name helpers feed getAroPath and getThumnailPath, which place the file one folder
 * below ARO_DIR.
 */
package com.garvelio.poohar.common;

import android.text.TextUtils;

import com.garvelio.poohar.global.AppConstants;

import java.io.File;

public class AppFileUtil {

	/**
	 * For "music" the result is ARO_DIR, a separator, then "music", with no trailing separator.
	 */
	public static String getAroFoldPath(String foldName) {
		if (TextUtils.isEmpty(foldName)) {
			return null;
		}

		return new StringBuilder().append(AppConstants.ARO_DIR)
				.append(File.separator).append(foldName).toString();
	}

	public static String getAroName(String URL) {
		if (TextUtils.isEmpty(URL)) {
			return null;
		}

		return URL.substring(URL.lastIndexOf('/') + 1);
	}

	public static String getAroPath(String aroName, String URL) {
		String path;
		if (TextUtils.isEmpty(URL)) {
			path = null;
		} else {
			String name = getAroName(URL);
			// Only URL is checked for emptiness; aroName is appended as given, so the example URL
			// with aroName "x" gives ARO_DIR/x/b.png.
			path = new StringBuilder().append(AppConstants.ARO_DIR)
					.append(File.separator).append(aroName)
					.append(File.separator).append(name).toString();
		}

		return path;
	}

	public static String getThumnailName(String URL) {
		if (TextUtils.isEmpty(URL)) {
			return null;
		}

		return URL.substring(URL.lastIndexOf('/') + 1);
	}

	public static String getThumnailPath(String aroName, String URL) {
		String path;

		if (TextUtils.isEmpty(URL)) {
			path = null;
		} else {
			// Gives the same result as getAroPath for the same arguments, because getThumnailName
			// cuts the name exactly as getAroName does.
			String name = getThumnailName(URL);
			path = new StringBuilder().append(AppConstants.ARO_DIR)
					.append(File.separator).append(aroName)
					.append(File.separator).append(name).toString();
		}

		return path;
	}

	/**
	 * Swaps the file extension for .jpeg directly under ARO_DIR, so "x/clip.mp4" gives
	 * ARO_DIR/clip.jpeg. Without a '.' after the last '/', the whole last segment is the name.
	 */
	public static String getThumnailPathByVideoUrl(String URL) {
		String path;

		if (TextUtils.isEmpty(URL)) {
			path = null;
		} else {
			// A dot inside a folder, as in "v.1/clip", leaves end below start, so the name runs to
			// the end of the URL.
			int start = URL.lastIndexOf('/') + 1;
			int end = URL.lastIndexOf('.');
			String name = URL.substring(start, end < start ? URL.length() : end);
			path = new StringBuilder().append(AppConstants.ARO_DIR)
					.append(File.separator).append(name).append(".jpeg")
					.toString();
		}

		return path;
	}

	public static String getSnapshotPath(String name) {
		return TextUtils.isEmpty(name) ? null : new StringBuilder()
				.append(AppConstants.SNAPSHOT_DIR).append(File.separator)
				.append(name).toString();
	}

	/**
	 * The thumbnail sits beside its snapshot with a "T_" prefix: "a.jpg" maps to
	 * SNAPSHOT_DIR/T_a.jpg, while getSnapshotPath gives SNAPSHOT_DIR/a.jpg.
	 */
	public static String getSnapshotThumnailPath(String name) {
		return TextUtils.isEmpty(name) ? null : new StringBuilder()
				.append(AppConstants.SNAPSHOT_DIR).append(File.separator)
				.append("T_").append(name).toString();
	}
}
