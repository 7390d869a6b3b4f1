/*
 * Reacts to screen and locale broadcasts: screen-off sets the isScreenOff flag, and a locale
 * change reapplies the stored language setting.
 */
package com.garvelio.poohar.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvelio.poohar.entity.SettingInfo;

/**
 * broadcast receiver
 */
public class ScreenReceiver extends BroadcastReceiver {
	
	//is screen off
	private boolean isScreenOff;
	
	public boolean isScreenOff() {
		return isScreenOff;
	}

	public void setScreenOff(boolean isScreenOff) {
		this.isScreenOff = isScreenOff;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// Screen-on leaves the flag as it is, so only setScreenOff clears it.
		if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
			
		}else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
			isScreenOff = true;
		}else if (TextUtils.equals(action, Intent.ACTION_LOCALE_CHANGED)) {
			SettingInfo settingInfo = new SettingInfo(context);
			settingInfo.updateLanguage();
		}
	}
}
