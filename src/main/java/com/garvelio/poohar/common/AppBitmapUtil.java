/*
 * Returns a fixed crop ratio, one for tablets, another otherwise.
 */
package com.garvelio.poohar.common;

public class AppBitmapUtil {

	public static float getCropRate(boolean isTablet) {
		float rate;

		if (isTablet) {
			rate = 16f / 9;
		} else {
			rate = 2.5217392f;
		}

		return rate;
	}

}
