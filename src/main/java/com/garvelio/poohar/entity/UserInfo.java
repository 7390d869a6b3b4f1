/*
 * Reads and writes user profile values in the default SharedPreferences and queues a
 * PostUserInfoTask to send them. The constructor copies country, province, city, address, sex and
 * birth into public fields once. Later writes by saveSex, saveBirth or clearLocation reach storage
 * but not those fields, while getSex and getBirth read storage fresh.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvelio.poohar.task.PostUserInfoTask;
import com.garvelio.poohar.task.TaskManager;

public class UserInfo {

    private Context context;
    public SharedPreferences defaultSharedPreferences;
    private TaskManager taskManager;
    public String country;
    public String province;
    public String city;
    public String address;
    public String sex;
    public String birth;

    /**
     * Keys missing from storage load as empty strings.
     */
    public UserInfo(Context context) {
        this.context = context;
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        taskManager = new TaskManager();
        country = defaultSharedPreferences.getString("country", "");
        province = defaultSharedPreferences.getString("province", "");
        city = defaultSharedPreferences.getString("city", "");
        address = defaultSharedPreferences.getString("address", "");
        sex = defaultSharedPreferences.getString("sex", "");
        birth = defaultSharedPreferences.getString("birth", "");

    }

    public void saveSex(String sex) {
        defaultSharedPreferences.edit().putString("sex", sex).commit();
    }

    public String getSex() {
        String sex = defaultSharedPreferences.getString("sex", "");
        return sex;
    }

    public void saveBirth(String birth) {
        defaultSharedPreferences.edit().putString("birth", birth).commit();
    }

    public String getBirth() {
        String birth = defaultSharedPreferences.getString("birth", "");
        return birth;
    }

    public boolean isUserInfoAllow() {
        return defaultSharedPreferences.getBoolean("isUserInfoAllow", false);
    }

    public void setUserInfoAllow(boolean value) {
        defaultSharedPreferences.edit().putBoolean("isUserInfoAllow", value).commit();
    }

    /**
     * Each call constructs a new PushInfo to get the current push home URL and hands the task to
     * this instance's TaskManager.
     */
    public void sendUserInfo(String aroId, String markerId) {
        PushInfo pushInfo = new PushInfo(context);
        taskManager.addTask(new PostUserInfoTask(context, pushInfo.getPushHomeUrl(), aroId, markerId));
    }

    /**
     * Each key is committed separately, and the in-memory fields keep their old values.
     */
    public void clearLocation() {
        defaultSharedPreferences.edit().putString("country", "").commit();
        defaultSharedPreferences.edit().putString("province", "").commit();
        defaultSharedPreferences.edit().putString("city", "").commit();
        defaultSharedPreferences.edit().putString("address", "").commit();
    }
}
