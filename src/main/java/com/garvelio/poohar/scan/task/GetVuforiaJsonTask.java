/*
 * Parses the metadata JSON of a cloud recognition result in the background, then decides on the UI
 * thread whether the target may open. When R.bool.isMyapp is true, the target's user_id must match
 * the app's own user_id string. Otherwise an optional GPS fence in the metadata is checked against
 * the device location. Callers set metaData and targetId before execute; a passing check calls
 * onTargetFinded.
 */
package com.garvelio.poohar.scan.task;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.GpsInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.GPSUtil;
import com.vuforia.TargetSearchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVuforiaJsonTask extends AsyncTask<Void, Integer, Boolean>{
	/**
	 * Outcome codes of gpsResult; it returns 0 when the location or the fence cannot be read.
	 */
	private final int OK = 1;
	private final int MSG = 2;
	private final int WEBON_SDOFF = 3;
	
	public ScanActivity activity;
	public String targetId;
	public String metaData;

	private GpsInfo gpsInfo;
	private SettingInfo settingInfo;
	
	private String aroId;
	private String markerId;
	private String userId;
	private String webGPS;
	private String llr;
	private String message;
	
	public GetVuforiaJsonTask(ScanActivity activity,TargetSearchResult targetSearchResult) {
		this.activity = activity;
		gpsInfo = new GpsInfo(activity);
		settingInfo = new SettingInfo(activity);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		JSONObject jsonObject = null;
		try {
			// Malformed metaData leaves jsonObject null and the task returns false.
			jsonObject = new JSONObject(metaData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (jsonObject == null) {
			return false;
		} else {
			// optString gives an empty string for missing keys, so absent fields compare as empty
			// rather than null.
			aroId = jsonObject.optString("aro_id");
			markerId = jsonObject.optString("marker_id");
			userId = jsonObject.optString("user_id");
			webGPS = jsonObject.optString("GPS");
			llr = jsonObject.optString("llr");
			message = jsonObject.optString("message");
			return true;
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		boolean isMyApp = activity.getResources().getBoolean(R.bool.isMyapp);
		if (isMyApp) {
			if (TextUtils.equals(userId, activity.getResources().getString(R.string.user_id))) {
				activity.onTargetFinded(aroId, markerId, targetId);
			} else {
				activity.exitScanningMode();
				activity.scanDialogSession.showWrongUserDialog();
			}
		} else if (!isMyApp){
			switch (gpsResult()) {
			case OK:
				activity.onTargetFinded(aroId, markerId, targetId);
				break;
			case MSG:
				activity.showGpsOutSideView(message);
				break;
			case WEBON_SDOFF:
				activity.stopScanning();
				activity.scanDialogSession.showMobileGpsOffDialog(activity.getString(R.string.turn_on_app_gps));
				break;
			default:
				// Code 0 resumes scanning only while the location provider is enabled.
				if (!gpsInfo.ProviderDisabled) {
					activity.enterScanningMode();
				}
				break;
			}
			
		}
	}
	/**
	 * Returns OK unless the marker requires GPS ("GPS" is "1"). Then the phone's GPS setting must
	 * be on, else WEBON_SDOFF. llr is read as latitude, longitude and radius, so with llr
	 * "35.0,139.0,500" a distance of 300 gives OK and 600 gives MSG. Failure to get the location
	 * or parse llr returns 0.
	 */
	private int gpsResult() {
		int status = OK;
		if (TextUtils.equals(webGPS, "1")) {
			boolean isMobileGpsOn = settingInfo.isMobileGpsOn();
			if (isMobileGpsOn) {
				double lat = 0.0;
				double lon = 0.0;
				double webLat = 0.0;
				double webLon = 0.0;
				double radius = 0.0;
				try {
					Location location = gpsInfo.getLocation();
					lat = location.getLatitude();
					lon = location.getLongitude();
					
					String[] llrs = llr.split(",");
					webLat = Double.valueOf(llrs[0]);
					webLon = Double.valueOf(llrs[1]);
					radius = Double.valueOf(llrs[2]);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				
				// Longitude is passed before latitude for both points.
				double	distance	= GPSUtil.LantitudeLongitudeDist(lon,lat,webLon,webLat);
				
				if (distance <= radius) {
					status = OK;
				} else {
					status = MSG;
				}
	 
			} else {
				status = WEBON_SDOFF;
			}
		} else {
			status = OK;
		}
		return status;
	}
}
