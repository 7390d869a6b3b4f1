package com.garvelio.poohar.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	/**
	 * This app's versionName from the manifest, "" if it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Can still return null when the manifest has no versionName; "" covers only a failed
			// lookup.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True when the package is installed.
	 */
	public static boolean isAvailable(Context context, String packageName) {
		try {
			// Flags 0: only the package's presence is checked.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
