/*
 * Reports whether any camera faces the user, using the legacy Camera API.
 */
package com.garvelio.poohar.util;

import android.hardware.Camera;

public class CameraUtil {

	public static boolean hasFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Reuses one CameraInfo and returns at the first front camera; with zero cameras the
		// result is false.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}
}
