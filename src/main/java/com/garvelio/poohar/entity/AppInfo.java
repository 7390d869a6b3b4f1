/*
 * Wraps the default SharedPreferences with typed getters and setters for a few app flags and the
 * stored version name; each setter writes with commit, so the value is on disk when it returns.
 * Unset keys read as true for the first-install and instruction flags, false for the notification
 * flag, and an empty string for the version name.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppInfo {
	private SharedPreferences defaultSharedPreferences;

	public AppInfo(Context context) {
		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setFirstInstall(boolean isFirstLaunch) {
		// Keep this key spelled exactly as it is: isFirstInstall reads the same key, and existing
		// installs already hold values under it.
		defaultSharedPreferences.edit().putBoolean("isFirsetOpen", isFirstLaunch)
				.commit();
	}

	public boolean isFirstInstall() {
		return defaultSharedPreferences.getBoolean("isFirsetOpen", true);
	}

	public boolean isShowInstruction() {
		return defaultSharedPreferences.getBoolean("isToInstruction", true);
	}

	public void setToInstruction(boolean isToInstruction) {
		defaultSharedPreferences.edit().putBoolean("isToInstruction", isToInstruction)
				.commit();
	}

	public void setVersionName(String versionName) {
		defaultSharedPreferences.edit().putString("versionName", versionName).commit();
	}

	public String getVersionName() {
		return defaultSharedPreferences.getString("versionName", "");
	}

    public void setIsFromNotific(boolean isFromNotific) {
        defaultSharedPreferences.edit().putBoolean("isFromNotific", isFromNotific).commit();
    }

    public boolean getIsFromNotific() {
        return defaultSharedPreferences.getBoolean("isFromNotific", false);
    }
}
