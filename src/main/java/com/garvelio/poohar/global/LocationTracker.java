/*
 * Finds the device's position, turns it into country, province, city and street text, and stores
 * these in the default SharedPreferences under the COUNTRY, PROVINCE, CITY and ADDRESS keys. If
 * neither GPS nor network positioning is enabled, onStart clears the saved location through
 * UserInfo. Otherwise it registers this object for updates and tries the last known fix, GPS
 * first. A fix from there or from onLocationChanged goes to saveLocationInfo, which geocodes on a
 * new thread: Android's Geocoder first, then an HTTP geocoding JSON request. Call onStop to end
 * any registration still active.
 */
package com.garvelio.poohar.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 本类可获取 国家名，省市县，街道名
 */
public class LocationTracker implements LocationListener {

    private Context context;
    private LocationManager locationManager;
    private SharedPreferences defaultSharedPreferences;
    /**
     * This flag is shared between the caller and the worker thread. The worker sets it and resets
     * it on every exit path, and saveLocationInfo starts no new thread while it is set.
     */
    private boolean isRunning;
    /**
     * This is a language code, used for the Geocoder Locale, the Locale of the fallback Address
     * and the language parameter of the HTTP URL.
     */
    private String language;
    private Runnable runnable;

    public LocationTracker(Context context, String language) {
        this.context = context;
        this.language = language;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Run this on a thread with a Looper. requestLocationUpdates with a bare listener delivers
     * callbacks on the calling thread's Looper and throws if there is none.
     */
    public void onStart() {
        // 判断GPS或网络定位是否开启，都未开启则清除位置信息
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            UserInfo userInfo = new UserInfo(context);
            userInfo.clearLocation();
        } else {
            // The network provider is tried only when the GPS step returns no fix. In that case
            // both providers may stay registered until a fix arrives or onStop is called.
            Location location = getLocationByGps();
            if (location == null)
                location = getLocationByNetwork();

            if (location != null) {
                saveLocationInfo(location);
                // A cached fix is enough here, so every registration made by the two lookups is
                // dropped. Without a fix they stay active, and onLocationChanged completes the
                // work.
                locationManager.removeUpdates(this);
            }
        }
    }

    private Location getLocationByGps() {
        Location location = null;
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 检查设备是否支持
            // A minimum time of 0 and a minimum distance of 0 request every update the provider
            // produces. The registration is made even when a cached fix is returned below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);// 通过GPS获取位置
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    private Location getLocationByNetwork() {
        Location location = null;
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {// 检查设备是否支持
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);// 通过网络获取位置
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public void onStop() {
        // Removes every registration of this listener, for both providers. A geocoding thread that
        // has already started keeps running.
        locationManager.removeUpdates(this);
    }

    /**
     * Each preference is written with its own commit() on the worker thread, so the calling thread
     * does not wait on disk. ADDRESS stores the sub-locality followed directly by the
     * thoroughfare, with no separator. The street number is not stored.
     */
    public void saveLocationInfo(final Location location) {
        if (!isRunning) {
            runnable = new Runnable() {

                @Override
                public void run() {
                    // The flag is set only once the new thread runs. It is cleared on both failure
                    // paths and after the last write, so a failed geocode does not block later
                    // attempts.
                    isRunning = true;

                    if (location == null) {
                        isRunning = false;
                    } else {
                        Address address = getAddress(location);
                        if (address == null) {
                            isRunning = false;
                        } else {
                            String country = StringUtil.nullStrToEmpty(address.getCountryName());
                            defaultSharedPreferences.edit().putString(AppConstants.COUNTRY, country).commit();

                            String province = StringUtil.nullStrToEmpty(address.getAdminArea());
                            defaultSharedPreferences.edit().putString(AppConstants.PROVINCE, province).commit();

                            String city = StringUtil.nullStrToEmpty(address.getLocality());
                            defaultSharedPreferences.edit().putString(AppConstants.CITY, city).commit();

                            String strAddress = StringUtil.nullStrToEmpty(address.getSubLocality()) + StringUtil.nullStrToEmpty(address.getThoroughfare());

                            defaultSharedPreferences.edit().putString(AppConstants.ADDRESS, strAddress).commit();
                            isRunning = false;
                        }
                    }
                }
            };

            new Thread(runnable).start();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix triggers one lookup and unregisters the listener, so later
        // updates from either provider stop arriving.
        if (location != null) {
            saveLocationInfo(location);
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * @name getAddress
     * @description 从经纬度信息获取地址
     */
    private Address getAddress(Location location) {
        Address address = getAddressByAndroid(location);
        if (address == null) {
            address = getAddressInChina(location);
        }
        return address;
    }

    /**
     * @name getAddressByAndroid
     * @description Android地址库获取
     */
    private Address getAddressByAndroid(Location location) {
        // 格式化区域信息
        Locale locale = new Locale(language);
        // 地理坐标转化为地址
        Geocoder geocoder = new Geocoder(context, locale);
        List<Address> addresses = null;

        try {
            // Asks for at most one result. An IOException is logged and treated as no address,
            // which sends getAddress on to the HTTP fallback.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && !addresses.isEmpty()) {
            // 取得地址详细信息，特定经纬度所在的具体信息
            Address address = addresses.get(0);
            return address;
        }

        return null;
    }

    /**
     * @name getAddressInChina
     * @description 中国大陆地址库获取
     */
    private Address getAddressInChina(Location location) {
        // %s formats each double with Double.toString; for example, latitude 10.5 and longitude
        // 20.25 give latlng=10.5,20.25.
        String strUrl = String.format("http://ditu.google.cn/maps/api/geocode/json?sensor=false&latlng=%s,%s&language=%s", location.getLatitude(), location.getLongitude(), language);
        String json = getJson(strUrl);
        if (TextUtils.isEmpty(json))
            return null;

        // Fields missing from the response stay unset and their getters return null, so
        // saveLocationInfo passes each getter through StringUtil.nullStrToEmpty.
        Address address = new Address(new Locale(language));// 格式化区域信息
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = (JSONArray) jo.get("results");
            // Only the first result is used. An empty results array makes get(0) throw a
            // JSONException, which is caught below, and the method returns null.
            JSONObject o = (JSONObject) ja.get(0);

            JSONArray array = (JSONArray) o.get("address_components");
            // Each component sets at most one field, because the inner loop stops at the first
            // listed type that matches. For example, the types ["sublocality_level_1",
            // "sublocality", "political"] skip index 0 and set the sub-locality at index 1. A
            // later component of the same type overwrites an earlier one.
            for (int i = 0; i < array.length(); i++) {
                JSONObject joi = (JSONObject) array.get(i);

                JSONArray arrayI = (JSONArray) joi.get("types");
                for (int j = 0; j < arrayI.length(); j++) {
                    if (arrayI.get(j).equals("country")) {
                        String countryName = joi.getString("long_name");
                        address.setCountryName(countryName);
                        break;
                    } else if (arrayI.get(j).equals("administrative_area_level_1")) {
                        String adminArea = joi.getString("long_name");
                        address.setAdminArea(adminArea);
                        break;
                    } else if (arrayI.get(j).equals("locality")) {
                        String locality = joi.getString("long_name");
                        address.setLocality(locality);
                        break;
                    } else if (arrayI.get(j).equals("sublocality")) {
                        String sublocality = joi.getString("long_name");
                        address.setSubLocality(sublocality);
                        break;
                    } else if (arrayI.get(j).equals("route")) {
                        String route = joi.getString("long_name");
                        address.setThoroughfare(route);
                        break;
                    } else if (arrayI.get(j).equals("street_number")) {
                        String street_number = joi.getString("long_name");
                        address.setSubThoroughfare(street_number);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or an unexpected structure discards the partly filled Address instead
            // of returning it.
            return null;
        }

        return address;
    }

    /**
     * Returns the whole response body with a newline after each line. It returns null for a
     * malformed URL, for an IOException (including the five-second connect or read timeout) and
     * for any status other than 200 or 201.
     */
    private String getJson(String strUrl) {
        URL url = null;
        try {
            url = new URL(strUrl);
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
        if (null == url) {
            return null;
        }

        HttpURLConnection urlconn = null;
        BufferedReader br = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestMethod("GET");
            urlconn.setRequestProperty("Content-length", "0");
            urlconn.setUseCaches(false);
            urlconn.setAllowUserInteraction(false);
            urlconn.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
            urlconn.setReadTimeout(AppConstants.READ_TIMEOUT);
            urlconn.connect();

            int nStatusCode = urlconn.getResponseCode();
            switch (nStatusCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    is = urlconn.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);

                    StringBuilder result = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        result.append(line + "\n");
                    }

                    // Returning from inside try still runs the finally block, so the connection is
                    // disconnected and the reader closed before the caller gets the text.
                    return result.toString();
                default:
                    break;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Each close sits in its own try, so one failure does not skip the closes that follow
            // it.
            if (urlconn != null) {
                urlconn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return null;
    }
}
