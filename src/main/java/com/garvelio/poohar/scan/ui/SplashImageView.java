/*
 * An ImageView that switches between cropping and fitting its image whenever its owner calls
 * onOrientationChanged after a rotation.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Splash image that fills the screen in portrait and fits whole in landscape.
 */
public class SplashImageView extends ImageView {

	public SplashImageView(Context context) {
		super(context);
	}

	public SplashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onOrientationChanged() {
		// Reads the current configuration. In portrait, CENTER_CROP fills the view and trims the
		// edges; any other orientation uses FIT_CENTER.
		setScaleType(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
	}
}
