package com.garvelio.poohar.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtil {

	/**
	 * 1 for a phone (smallest width under 600dp), 2 for a small tablet, 3 for a large tablet
	 * (smallest width 720dp or more), which shows the user info guide inline.
	 */
	public static int getDeviceType(Context context) {
		// smallestScreenWidthDp does not change with rotation, so both orientations give the same
		// type. For example, 599 gives 1, 600 gives 2 and 720 gives 3.
		int smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
		if (smallestWidthDp < 600) {
			return 1;
		}
		return smallestWidthDp < 720 ? 2 : 3;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The display size in pixels for the current orientation.
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height swap when the orientation changes.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context).y;
	}

	/**
	 * The current display rotation in degrees: 0, 90, 180 or 270.
	 */
	public static int getDisplayRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Any unknown rotation value counts as 0.
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * The sensor degree at which the device is held upright: 0 for a device whose natural
	 * orientation is portrait, 90 for one whose natural orientation is landscape.
	 */
	public static int getPortraitDegree(Context context) {
		int rotation = getDisplayRotation(context);
		// A phone in portrait reports rotation 0 and portrait, giving 0. A tablet whose natural
		// orientation is landscape, held in portrait, reports rotation 90 and portrait, giving 90.
		boolean isNaturalRotation = rotation == 0 || rotation == 180;
		return isNaturalRotation == isPortrait(context) ? 0 : 90;
	}

	/**
	 * Devices whose camera needs video mode -2 (optimise speed). None is known, so the default
	 * mode is used everywhere.
	 */
	public static boolean isCameraSpecial() {
		return false;
	}

	/**
	 * The lowest screen brightness (0-255) the system settings allow.
	 */
	public static int getMinimumScreenBrightnessSetting(Context context) {
		Resources system = Resources.getSystem();
		// Looked up by name because the resource is internal to Android. id 0 means the device has
		// no such value, and 0 is returned.
		int id = system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
		return id == 0 ? 0 : system.getInteger(id);
	}

	/**
	 * Sets this window's brightness, 0-255 mapped to 0-1.
	 */
	public static void updateBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// For example, 128 gives about 0.5. A negative brightness gives a negative value, which
		// makes the window follow the system brightness.
		lp.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(lp);
	}
}
