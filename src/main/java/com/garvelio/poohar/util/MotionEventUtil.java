package com.garvelio.poohar.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionEventUtil {

	/**
	 * Distance between the first two pointers.
	 */
	public static float getDistance(MotionEvent event) {
		// The event must carry at least two pointers; with only one, getX(1) throws.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Point halfway between the first two pointers.
	 */
	public static PointF getMidPoint(MotionEvent event) {
		return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
