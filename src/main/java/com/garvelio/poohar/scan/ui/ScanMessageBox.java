/*
 * Places this box in its RelativeLayout parent according to the device type given by setDeviceType
 * and the current orientation: centred, except that for type 1 in portrait it is pinned to the top
 * at a fixed 185dp offset. onOrientationChanged reads deviceType when it runs and replaces the
 * layout params each time, so call it after setDeviceType and again after each rotation.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class ScanMessageBox extends RelativeLayout {

	/**
	 * Stays 0 until setDeviceType is called, which gives the centred layout.
	 */
	private int deviceType;

	public ScanMessageBox(Context context, AttributeSet attribute, int defStyle) {
		super(context, attribute, defStyle);
	}

	public ScanMessageBox(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	public ScanMessageBox(Context context) {
		super(context);
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void onOrientationChanged() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Show the message box in the center of the screen
		if (deviceType != 1) {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		// For device type 1 in portrait show the message box near the top of the screen
		else {
			if (DeviceUtil.isPortrait(this.getContext())) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.setMargins(0, DisplayUtil.dip2px(this.getContext(), 185), 0, 0);
			} else {
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}
		setLayoutParams(lp);
	}
}
