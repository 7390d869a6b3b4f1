/*
 * Stores the app's language, database language and a few flags in the default SharedPreferences,
 * and applies the chosen language to the app's Resources. updateLanguage picks the UI locale from
 * the stored "language" and "languagecountry" pair. When no language is stored, it uses the device
 * locale on first install and Japanese otherwise. It then writes the pair back, so later calls
 * take the stored-value branch. updateDataBase does the same for the "database" key, except that
 * two resource booleans can force Chinese or English. Screen brightness is read and written in the
 * system settings rather than in preferences.
 */
package com.garvelio.poohar.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvelio.poohar.R;

import java.util.Locale;

public class SettingInfo {

    private Context context;
    private SharedPreferences defaultSharedPreferences;
    private AppInfo appInfo;
    /**
     * Device locale, captured at construction and refreshed by updateLanguage; only the two
     * isLocale checks read it.
     */
    private Locale locale;

    public SettingInfo(Context context) {
        this.context = context;
        appInfo = new AppInfo(context);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * get  language
     *
     * @return language
     */
    public String getLanguage() {
        // An empty result means no language has been chosen yet, which updateLanguage takes as its
        // cue to derive one from the device locale.
        String language = defaultSharedPreferences.getString("language", "");
        return language;
    }

    /**
     * save language
     *
     * @param language save language
     */
    public void saveLanguage(String language) {
        // commit blocks until the value is written to disk; every setter in this class uses it.
        defaultSharedPreferences.edit().putString("language", language).commit();
    }

    /**
     * get  language_country
     *
     * @return language_country
     */
    public String getLanguageCountry() {
        // Holds a country only for Chinese; updateLanguage saves Japanese and English with an
        // empty country.
        String language_country = defaultSharedPreferences.getString("languagecountry", "");
        return language_country;
    }

    /**
     * save language_country
     *
     * @param language_country save language_country
     */
    public void saveLanguageCountry(String language_country) {
        defaultSharedPreferences.edit().putString("languagecountry", language_country).commit();
    }

    /**
     * language init  Japanese、Chinese、English
     */
    public void updateLanguage() {
        Resources resources = context.getResources();
        // This is the live configuration object of these Resources; it is changed in place and
        // then handed to updateConfiguration.
        Configuration config = resources.getConfiguration();
        String temp_language = "";
        String temp_language_country = "";
        if (TextUtils.isEmpty(getLanguage())) {
            // Kept in the field because isLocaleSimplifiedChinese and isLocaleTraditionalChinese
            // read it; the constructor sets it first.
            locale = context.getResources().getConfiguration().locale;
            // For example, a device locale of zh_TW fails the simplified check (country TW, not
            // CN) and passes the traditional one, giving zh/TW. A plain zh locale with no country
            // also counts as traditional, because isLocaleTraditionalChinese rejects only CN.
            if (appInfo.isFirstInstall()) {
                if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {
                    config.locale = Locale.JAPANESE;
                    temp_language = Locale.JAPANESE.getLanguage();
                } else if (isLocaleSimplifiedChinese()) {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    temp_language = Locale.SIMPLIFIED_CHINESE.getLanguage();
                    temp_language_country = Locale.SIMPLIFIED_CHINESE.getCountry();
                } else if (isLocaleTraditionalChinese()) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    temp_language = Locale.TRADITIONAL_CHINESE.getLanguage();
                    temp_language_country = Locale.TRADITIONAL_CHINESE.getCountry();
                } else {
                    config.locale = Locale.ENGLISH;
                    temp_language = Locale.ENGLISH.getLanguage();
                }
            } else {
                // No language is stored but this is not a first install, so the result is Japanese
                // whatever the device locale is.
                config.locale = Locale.JAPANESE;
                temp_language = Locale.JAPANESE.getLanguage();
            }
        } else {
            // Stored values are normalised: zh with country CN or empty maps to simplified
            // Chinese, zh with any other country maps to traditional Chinese, and anything else
            // (say "fr") maps to English.
            if (TextUtils.equals(getLanguage(), Locale.JAPANESE.getLanguage())) {
                config.locale = Locale.JAPANESE;
                temp_language = Locale.JAPANESE.getLanguage();
            } else if (isSimplifiedChinese()) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
                temp_language = Locale.SIMPLIFIED_CHINESE.getLanguage();
                temp_language_country = Locale.SIMPLIFIED_CHINESE.getCountry();
            } else if (isTraditionalChinese()) {
                config.locale = Locale.TRADITIONAL_CHINESE;
                temp_language = Locale.TRADITIONAL_CHINESE.getLanguage();
                temp_language_country = Locale.TRADITIONAL_CHINESE.getCountry();
            } else {
                config.locale = Locale.ENGLISH;
                temp_language = Locale.ENGLISH.getLanguage();
            }
        }
        // Passing null display metrics keeps the current metrics; only the locale changes.
        resources.updateConfiguration(config, null);
        // Saving on every path makes the stored pair canonical, so a stored "fr" becomes "en" with
        // an empty country.
        saveLanguage(temp_language);
        saveLanguageCountry(temp_language_country);
    }

    /**
     * After updateDataBase this holds a bare language code (ja, zh or en), which VuforiaInfo uses
     * to choose its keys.
     */
    public String getDataBase() {
        String language = defaultSharedPreferences.getString("database", "");
        return language;
    }

    public void saveDataBase(String language) {
        defaultSharedPreferences.edit().putString("database", language).commit();
    }

    public void updateDataBase() {
        String databaselanguage = getDataBase();
        // The resource flags override any stored or device value and are checked in this order, so
        // if both are true the result is Chinese.
        if (context.getResources().getBoolean(R.bool.isMyapp_CN)) {
            databaselanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
        } else if (context.getResources().getBoolean(R.bool.isMyapp_EN)) {
            databaselanguage = Locale.ENGLISH.getLanguage();
        } else {
            if (TextUtils.isEmpty(databaselanguage)) {
                // This local reads the device locale fresh and hides the field of the same name.
                Locale locale = context.getResources().getConfiguration().locale;
                if (appInfo.isFirstInstall()) {
                    if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {
                        databaselanguage = Locale.JAPANESE.getLanguage();
                    } else if (TextUtils.equals(locale.getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()) && TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        databaselanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
                    } else {
                        databaselanguage = Locale.ENGLISH.getLanguage();
                    }
                } else {
                    databaselanguage = Locale.JAPANESE.getLanguage();
                }
            } else {
                // A stored ja or zh is kept, and any other value is replaced with en.
                if (TextUtils.equals(databaselanguage, Locale.JAPANESE.getLanguage())) {
                    databaselanguage = Locale.JAPANESE.getLanguage();
                } else if (TextUtils.equals(databaselanguage, Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                    databaselanguage = Locale.SIMPLIFIED_CHINESE.getLanguage();
                } else {
                    databaselanguage = Locale.ENGLISH.getLanguage();
                }
            }
        }
        // The result is saved on every path, including the forced flag cases.
        saveDataBase(databaselanguage);
    }

    /**
     * Determine if the current setting is in simplified Chinese.
     * Chinese with country "CN" or no country counts as simplified Chinese.
     */
    public boolean isSimplifiedChinese() {
        // Examples: ("zh","CN") and ("zh","") give true, while ("zh","TW") gives false.
        if (TextUtils.equals(getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()) && (TextUtils.equals(getLanguageCountry(), Locale.SIMPLIFIED_CHINESE.getCountry()) || TextUtils.equals(getLanguageCountry(), ""))) {
            return true;
        }
        return false;
    }

    /**
     * Determine if the current setting is in traditional Chinese.
     * Chinese with a country other than "CN" counts as traditional Chinese.
     */
    public boolean isTraditionalChinese() {
        // Within zh this is the complement of isSimplifiedChinese, so an empty country is never
        // treated as traditional.
        if (TextUtils.equals(getLanguage(), Locale.TRADITIONAL_CHINESE.getLanguage()) && !TextUtils.equals(getLanguageCountry(), Locale.SIMPLIFIED_CHINESE.getCountry()) && !TextUtils.equals(getLanguageCountry(), "")) {
            return true;
        }
        return false;
    }



    /**
     * Reads the locale field, which the constructor and updateLanguage set.
     */
    public boolean isLocaleSimplifiedChinese() {


        // Both the language and the country must match, so a plain zh locale gives false here.
        if (TextUtils.equals(this.locale.getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()) && TextUtils.equals(this.locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return true;
        }
        return false;
    }

    public boolean isLocaleTraditionalChinese() {


        if (TextUtils.equals(this.locale.getLanguage(), Locale.TRADITIONAL_CHINESE.getLanguage()) && !TextUtils.equals(this.locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return true;
        }
        return false;
    }


    /**
     * update app brightness
     *
     * @param progress value
     */
    public void updateBrightness(int progress) {
        // progress is written without clamping. Writing system settings needs the WRITE_SETTINGS
        // permission, and without it putInt throws SecurityException.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);// 先设置成手动调节模式
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
    }

    public int getBrightness() {
        // 255, the top of the system brightness scale, is returned if the setting cannot be read.
        int brightValue = 255;
        try {
            brightValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightValue;
    }


    public boolean isChangeDB() {
        // Returns false until setIsChangeDB has stored a value.
        return defaultSharedPreferences.getBoolean("isChangeDB", false);
    }

    public void setIsChangeDB(boolean ischangedb) {
        defaultSharedPreferences.edit().putBoolean("isChangeDB", ischangedb).commit();
    }

    public String getNewsUrl() {
        // Returns an empty string until a URL has been stored.
        return defaultSharedPreferences.getString("current_news_url", "");
    }

    public void setNewsUrl(String newsUrl) {
        defaultSharedPreferences.edit().putString("current_news_url", newsUrl).commit();
    }

    public boolean isMobileGpsOn() {
        // Returns false until setMobileGps has stored a value.
        return defaultSharedPreferences.getBoolean("mobile_gps", false);
    }

    public void setMobileGps(boolean isMobileGpsOn) {
        defaultSharedPreferences.edit().putBoolean("mobile_gps", isMobileGpsOn).commit();
    }


}
