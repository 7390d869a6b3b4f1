/*
 * Settings menu screen with entries for language, database, brightness, user info and help, plus a
 * switch for all push notifications. onCreate creates the SettingInfo, AppInfo and PushInfo
 * helpers, then binds the views, then attaches the listeners. That order matters because initViews
 * reads pushInfo and settingInfo. Most entries open their activity, finish this one, and suppress
 * the transition animation; help instead opens a URL through ACTION_VIEW and stays. Toggling the
 * switch saves the flag locally and queues an UpdateSendFlagTask that carries the flag, the device
 * ID and the push home URL.
 */
package com.garvelio.poohar.setting.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.PushListActivity;
import com.garvelio.poohar.push.task.UpdateSendFlagTask;
import com.garvelio.poohar.setting.UserInfoInstructionActivity;
import com.garvelio.poohar.task.TaskManager;
import com.garvelio.poohar.ui.BottomBar;

public class MobileSettingActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
    private AppApplication application;
    private SettingInfo settingInfo;
    private AppInfo appInfo;
    private PushInfo pushInfo;
    private BottomBar bottomBar;

    private TextView languageTV;
    private TextView databaseTV;
    private TextView brightnessTV;
    private TextView userInfoTV;
    private TextView helpTV;

    private Switch allPushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must run before initViews, which reads pushInfo and calls settingInfo.updateLanguage.
        initParams();
        initViews();
        initEventListners();
    }
    @Override
    protected void onStart() {
        super.onStart();
        application.sendSceenName(getResources().getString(R.string.setting_activity));
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.setSettingBtnLight();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls settingInfo.updateLanguage after each configuration change, just as initViews does
        // at creation.
        settingInfo.updateLanguage();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, returning to the activity below it without animation.
        finish();
        overridePendingTransition(0, 0);
    }

    private void initParams() {
        application = (AppApplication) getApplication();
        settingInfo = new SettingInfo(this);
        appInfo = new AppInfo(this);
        pushInfo = new PushInfo(this);
    }

    private void initViews() {
        languageTV = (TextView) findViewById(R.id.language);
        databaseTV = (TextView) findViewById(R.id.database);
        userInfoTV = (TextView) findViewById(R.id.info_set);
        brightnessTV = (TextView) findViewById(R.id.brightness);
        helpTV = (TextView) findViewById(R.id.help);

        allPushSwitch = (Switch) findViewById(R.id.all_push_switch);
        // The switch state is set before initEventListners attaches its listener, so this initial
        // state does not call updateSendFlag.
        if(!pushInfo.getAllPushSendFlag()) {
            allPushSwitch.setChecked(false);
        } else {
            allPushSwitch.setChecked(true);
        }

        // The isMyapp boolean resource hides the database entry.
        if(getResources().getBoolean(R.bool.isMyapp)) {
            databaseTV.setVisibility(View.GONE);
        }

        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.onBottonBarClickListener = this;
        settingInfo.updateLanguage();
    }

    private void initEventListners() {
        allPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSendFlag(isChecked);
            }
        });

        languageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MobileSettingActivity.this, LanguageActivity.class);
                startActivity(intent);
                // Language and the other menu targets finish this screen, so each of them must
                // start MobileSettingActivity again to return here.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        databaseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MobileSettingActivity.this, DataBaseActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        brightnessTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MobileSettingActivity.this, BrightnessActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The fixed "&Ver=100" is appended as it stands, so help_url is expected to
                // already contain a query string.
                String helpUrl = getResources().getString(R.string.help_url) + "&Ver=100";
                Uri content_url = Uri.parse(helpUrl);
                intent.setData(content_url);
                startActivity(intent);
                // The help page opens outside this activity, so its screen name is reported here
                // at the moment of the click.
                application.sendSceenName(getResources().getString(R.string.screen_name_helpview));
            }
        });
        userInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // When appInfo.isShowInstruction is true, the instruction screen opens in place of
                // UserInfoActivity.
                if(appInfo.isShowInstruction()) {
                    intent.setClass(MobileSettingActivity.this, UserInfoInstructionActivity.class);
                } else {
                    intent.setClass(MobileSettingActivity.this, UserInfoActivity.class);
                }

                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void updateSendFlag(boolean isChecked) {
        // A new TaskManager and a new task are created on every toggle. The value of aroId is
        // always empty here.
        TaskManager taskManager = new TaskManager();
        UpdateSendFlagTask updateSendFlagTask = new UpdateSendFlagTask();

        updateSendFlagTask.aroId = "";
        updateSendFlagTask.deviceId = pushInfo.getDeviceID();
        updateSendFlagTask.pushHomeUrl = pushInfo.getPushHomeUrl();
        if(isChecked) {
            // The flag is sent as "1" for on and "0" for off. The local flag is saved right away,
            // before the queued task runs, so the switch shows the new state the next time
            // initViews reads it.
            updateSendFlagTask.sendFlag = "1";
            pushInfo.saveAllPushSendFlag(true);
        } else {
            updateSendFlagTask.sendFlag = "0";
            pushInfo.saveAllPushSendFlag(false);
        }
        taskManager.addTask(updateSendFlagTask);
    }

    @Override
    public void onClickHistoryBtn() {
        Intent intent = new Intent();
        intent.setClass(MobileSettingActivity.this, HistoryFragmentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Left empty because this screen is already the settings tab.
     */
    @Override
    public void onClickSettingBtn() {
    }

    @Override
    public void onClickNewsBtn() {
        Intent intent = new Intent();
        intent.setClass(MobileSettingActivity.this, NewsActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        // The push list is started without finishing this screen, so this screen remains
        // underneath it.
        Intent intent = new Intent();
        intent.setClass(MobileSettingActivity.this, PushListActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
