/*
 * Maps the exact densities 1, 1.5 and 2 to scale factors; any other density gives 1.
 */
package com.garvelio.poohar.common;

public class AppDeviceUtil {

	public static float getScaleFactor(float density) {
		float scale = 1f;

		if (density == 1f) {
			scale = 1.6f;
		} else if (density == 1.5f) {
			scale = 1.3f;
		} else if (density == 2f) {
			scale = 1.0f;
		}

		return scale;
	}
}
