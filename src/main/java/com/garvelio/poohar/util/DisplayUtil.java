package com.garvelio.poohar.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp to pixels, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 11dp at density 1.5
		// is 16.5, which gives 17.
		return (int) (dipValue * scale + 0.5f);
	}
}
