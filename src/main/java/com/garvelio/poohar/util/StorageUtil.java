package com.garvelio.poohar.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	/**
	 * The external storage root. Takes no Context, since AppConstants reads it in its static
	 * initialiser.
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * True when the storage root has at least size bytes free.
	 */
	public static boolean isSDCardEnough(long size) {
		File root = new File(getSDPath());
		// A negative size, such as an unknown content length of -1, always passes.
		return root.getUsableSpace() >= size;
	}
}
