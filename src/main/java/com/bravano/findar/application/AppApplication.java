/*
 * Sets up process-wide state when the app starts: it applies the saved language, reads the server
 * base URL from resources, opens the greenDAO database into a static session, stores the screen
 * size in AppConstants, and starts two SDKs with keys from string resources. The static fields are
 * filled in onCreate, which Android runs before any activity, and restart rebuilds them all by
 * ending the process.
 */
package com.bravano.findar.application;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import com.mob.MobSDK;
import com.bravano.findar.R;
import com.bravano.findar.constants.AppConstants;
import com.bravano.findar.dao.greendao.DaoMaster;
import com.bravano.findar.dao.greendao.DaoSession;
import com.bravano.findar.entity.SettingInfo;
import com.bravano.findar.ui.scan.MainActivity;
import com.bravano.findar.util.DeviceUtil;
import com.bravano.findarsdk.constants.FARSDK;

import org.greenrobot.greendao.database.Database;

public class AppApplication extends MultiDexApplication {

    /**
     * Single session shared by all callers; it is assigned once in onCreate and never replaced in
     * this class.
     */
    public static DaoSession daoSession;
    public static String baseUrl;
    public static int deviceType;

    private SettingInfo settingInfo;

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept in a field so onConfigurationChanged can apply the language again later.
        settingInfo = new SettingInfo(this);
        settingInfo.updateLanguage();

        baseUrl = getString(R.string.findar_url);

        initGreenDao();
        initScreen();

        FARSDK.init(getString(R.string.finarsdk_accessid), getString(R.string.finarsdk_secretkey));

        MobSDK.init(getApplicationContext(), getString(R.string.mob_appkey), getString(R.string.mob_appsecret));

    }

    private void initGreenDao() {
        // On a schema upgrade the stored rows stay; only tables that are new are created. The
        // "findar-db" file is separate from the "cocoar2" database that BaseDao opens.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "findar-db", null) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                DaoMaster.createAllTables(db, true);
            }
        };
        // Getting the writable database creates or upgrades the file right away, on the main
        // thread during startup.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private void initScreen() {
        AppConstants.SCREEN_WIDTH = DeviceUtil.getScreenWidth(this);
        AppConstants.SCREEN_HEIGHT = DeviceUtil.getScreenHeight(this);
    }

    public void restart() {
        new SettingInfo(getApplicationContext()).setLanguageChagne(true);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from an application context; CLEAR_TOP reuses
        // an existing MainActivity instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ending the process drops every static value, so the next launch runs onCreate again and
        // reloads language, URL, database and screen size.
        System.exit(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingInfo.updateLanguage();
    }
}
