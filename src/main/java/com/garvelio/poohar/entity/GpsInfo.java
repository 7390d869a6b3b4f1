/*
 * Supplies the device's last known position to ScanActivity. The constructor registers the shared
 * no-op listener with both the GPS and the network provider so they keep updating. getLocation
 * then reads the last known fix, preferring GPS and falling back to network. When both providers
 * are off, it stops the activity's scanning and has it show a dialog instead.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garvelio.poohar.R;
import com.garvelio.poohar.scan.ScanActivity;

public class GpsInfo {
	private LocationManager locationManager;
	private ScanActivity activity;
	/**
	 * Reflects the most recent getLocation call: it is true only when both providers were disabled
	 * at that moment.
	 */
	public boolean ProviderDisabled;

	public GpsInfo(ScanActivity activity) {
		this.activity = activity;
		// requestLocationUpdates without a Looper argument delivers on the calling thread's
		// looper, so this constructor must run on a thread that has one, such as the main thread.
		locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// gps 更新频率1s
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		// network 更新频率0s
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * The listener does nothing; it exists only so the providers keep producing fixes that
	 * getLastKnownLocation can return. Each GpsInfo registers this one listener again, and
	 * ScanActivity removes it when it is destroyed.
	 */
	public static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}
	};

	public Location getLocation() {
		Location location = null;
		if (locationManager == null) {
			return location;
		}
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			ProviderDisabled = true;
			activity.stopScanning();
			activity.scanDialogSession
					.showMobileGpsOffDialog(activity
							.getString(R.string.turn_on_mobile_gps));
		} else {
			ProviderDisabled = false;
			location = getLocationByGps();
			// A null here means GPS is off or has no cached fix yet. The method still returns null
			// if the network provider has none either.
			if (null == location) {
				location = getLocationByNetwork();
			}
		}

		return location;
	}

	private Location getLocationByGps() {
		if (locationManager != null
				&& locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		return null;
	}

	private Location getLocationByNetwork() {
		if (locationManager != null
				&& locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return null;
	}
}
