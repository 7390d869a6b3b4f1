/*
 * Returns one of three key sets from string resources, chosen by the database language that
 * SettingInfo stores. Each getter re-reads the stored value, so a change made by updateDataBase
 * takes effect on the next call without rebuilding this object.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.text.TextUtils;

import com.garvelio.poohar.R;

import java.util.Locale;

public class VuforiaInfo {

    private Context context;

    private SettingInfo settingInfo;

    public VuforiaInfo(Context context) {
        this.context = context;
        settingInfo = new SettingInfo(context);
    }

    public String getAccessKey() {
        String accessKey;
        // "ja" selects the Japanese resource and "zh" the zh_rCN one; any other value, including
        // an empty string before updateDataBase has run, selects English.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
            accessKey = context.getResources().getString(R.string.access_key_ja);
        } else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            accessKey = context.getResources().getString(R.string.access_key_zh_rCN);
        } else {
            accessKey = context.getResources().getString(R.string.access_key_en);
        }
        return accessKey;
    }

    public String getSecretKey() {
        String secretKey;
        // Uses the same three-way choice as getAccessKey.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
            secretKey = context.getResources().getString(R.string.secret_key_ja);
        } else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            secretKey = context.getResources().getString(R.string.secret_key_zh_rCN);
        } else {
            secretKey = context.getResources().getString(R.string.secret_key_en);
        }
        return secretKey;
    }

    public String getLicenseKey() {
        String licenseKey;
        // Uses the same three-way choice as getAccessKey.
        if (TextUtils.equals(settingInfo.getDataBase(), Locale.JAPANESE.getLanguage())) {
            licenseKey = context.getResources().getString(R.string.license_key_ja);
        } else if (TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            licenseKey = context.getResources().getString(R.string.license_key_zh_rCN);
        } else {
            licenseKey = context.getResources().getString(R.string.license_key_en);
        }
        return licenseKey;
    }

}
