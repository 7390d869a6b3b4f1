/*
 * Turns a null string into "" so callers can skip null checks; any other string is returned
 * unchanged.
 */
package com.garvelio.poohar.util;

public class StringUtil {

	public static String nullStrToEmpty(String str) {
		return str == null ? "" : str;
	}
}
