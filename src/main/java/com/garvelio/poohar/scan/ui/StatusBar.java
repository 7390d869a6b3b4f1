/*
 * Positions a TextView status label inside a RelativeLayout parent. onOrientationChanged builds
 * 152x50dp params whose vertical placement depends on portrait versus landscape and on the type
 * given to setDeviceType. context is read in onFinishInflate, so the view must be inflated before
 * onOrientationChanged runs.
 */
package com.garvelio.poohar.scan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DisplayUtil;

public class StatusBar extends TextView {
	/**
	 * Stays 0 unless set, which gives the default 80dp bottom placement.
	 */
	private int deviceType;
	private Context context;

	public StatusBar(Context context) {
		super(context);
	}
	
	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDeviceType(int type) {
		deviceType = type;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
	}
	
	public void onOrientationChanged() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 152), DisplayUtil.dip2px(context, 50));
		// device type 1 gets its own placement, all others sit above the bottom edge
		if(DeviceUtil.isPortrait(context)) {
			if(deviceType != 1) {
				params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 80));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else {
				// In portrait, type 1 is pinned 425dp below the parent's top rather than above the
				// bottom.
				params.setMargins(0, DisplayUtil.dip2px(context, 425), 0, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}
		else if(deviceType != 1) {
			params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 80));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else {
			// In landscape, type 1 keeps bottom alignment but uses a 70dp margin instead of 80dp.
			params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 70));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		// Every branch ends up horizontally centred.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(params);
	}

}
