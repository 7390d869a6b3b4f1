package com.garvelio.poohar.application;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.scan.ScanActivity;

import java.util.Locale;

public class AppApplication extends Application{

    public int deviceType;
    private Tracker tracker;
    private SettingInfo settingInfo;

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * google analytics 초기화
     */
    private void initGoogleAnalyticsTraker(){
        // tracker 생성
        GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(this);
        // autoActivityReports 설정
        mAnalytics.enableAutoActivityReports(this);
        // logLevel : 0(VERBOSE)
        mAnalytics.getLogger().setLogLevel(0);
        // tracker 설정
        tracker = mAnalytics.newTracker(getString(R.string.ga_trackingId));
        // 광고 Id 수집
        tracker.enableAdvertisingIdCollection(true);
        // 예외 보고
        tracker.enableExceptionReporting(true);
    }

    @Override
    public void onCreate() {
        // onCreate runs the tracker setup before SettingInfo is built, so getTracker() is non-null
        // from then on, while settingInfo stays null until the two lines after it.
        super.onCreate();

        initGoogleAnalyticsTraker();

        // 설정 저장공간
        settingInfo = new SettingInfo(this);
        // 언어 업데이트
        settingInfo.updateLanguage();
        // DB 업데이트
        settingInfo.updateDataBase();
    }

    /**
     * 화면이름 전송 (중국어 간체 DB가 아닐 때만)
     * @param screenName 화면이름
     */
    public void sendSceenName(String screenName){
        // Screen hits are sent only when the stored database value differs from the Simplified
        // Chinese language code; a null value also counts as different, so the hit is sent.
        if (!TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * 재시작
     */
    public void restart(){
        // ScanActivity restart
        Intent intent = new Intent(AppApplication.this, ScanActivity.class);
        // NEW_TASK is required because startActivity is called from the Application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // killProcess comes after the start request, so ScanActivity comes back in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is reapplied after every configuration change so that a system locale
        // change does not override the app setting.
        settingInfo.updateLanguage();
    }
}
