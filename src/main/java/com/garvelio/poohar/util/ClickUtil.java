/*
 * Flags a click as a fast repeat when it comes within 500 ms of the last accepted click.
 */
package com.garvelio.poohar.util;

public class ClickUtil {

	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Rejected clicks leave lastClickTime unchanged, so the 500 ms window starts from the last
		// accepted click.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
