/*
 * Shows the detail of one push message, identified by the push and ARO IDs passed in the launching
 * intent. onCreate reads the extras, binds the views and then starts a GetPushDetailTask; setView
 * is the public entry that fills the time, ARO title, push title and message text from a PushInfo.
 * A 30-second runnable on the shared handler cancels the task and offers a retry dialog, and
 * onDestroy removes it. Back and bottom-bar navigation pick their next screen and how much of the
 * activity stack to clear from the FROM_ACTIVITY value.
 */
package com.garvelio.poohar.push;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelio.poohar.R;
import com.garvelio.poohar.activity.BaseActivity;
import com.garvelio.poohar.activity.manager.AppActivityManager;
import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AppInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.history.HistoryFragmentActivity;
import com.garvelio.poohar.news.NewsActivity;
import com.garvelio.poohar.push.task.GetPushDetailTask;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.setting.mobile.MobileSettingActivity;
import com.garvelio.poohar.setting.pad.PadSettingActivity;
import com.garvelio.poohar.ui.BottomBar;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.NetworkUtil;
import com.garvelio.poohar.util.TimeUtil;

/**
 * Implements the bottom-bar listener so that each bar button's click is routed to one of the
 * onClick*Btn methods below.
 */
public class PushDetailActivity extends BaseActivity implements
        BottomBar.OnBottonBarClickListener {

    private AppApplication application;

    private RelativeLayout backRL;

    private BottomBar bottomBar;

    private TextView pushTimeTV;
    private TextView aroTitleTV;
    private TextView pushTitleTV;
    private TextView pushMsgTV;

    private View pushDetailMask;

    /**
     * These default to empty strings and are overwritten from the intent extras (or the DAO lookup
     * for the title) in initParams.
     */
    private String pushID = "";
    private String aroID = "";
    private String aroTitle = "";

    private ProgressBar progressBar;

    /**
     * Built from the application in initParams and used only as the source of the device ID and
     * push home URL handed to the task.
     */
    private PushInfo pushInfo;

    /**
     * Launch origin from the FROM_ACTIVITY extra; the values compared here are "Notification",
     * "scanActivity", "pushListActivity" and "contentPushListActivity", and any other value gets
     * the default navigation paths.
     */
    private String fromActivity;

    /**
     * Single slot shared by the no-network and try-again dialogs, so while one is showing the
     * other is not created.
     */
    private Dialog dialog;

    /**
     * The handler is created in initParams, and the runnable is assigned only when a request is
     * actually started; onDestroy removes it from this handler.
     */
    public Handler handler;
    public Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_detail);

        // Order matters: initParams creates pushInfo and the handler, and initViews binds the
        // progress bar and mask, all of which loadPushDetailData reads when it builds the task.
        initParams();
        initViews();
        initListeners();
        loadPushDetailData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's name, taken from a string resource, to the application on every
        // start, not just on first creation.
        application.sendSceenName(getResources().getString(
                R.string.pushdetail_activity));
    }

    private void initViews() {
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        pushTimeTV = (TextView) findViewById(R.id.push_time_tv);
        aroTitleTV = (TextView) findViewById(R.id.aro_title_tv);
        pushTitleTV = (TextView) findViewById(R.id.push_title_tv);
        pushMsgTV = (TextView) findViewById(R.id.push_message_tv);
        // URLs inside the push message become clickable links when setText is called in setView.
        pushMsgTV.setAutoLinkMask(Linkify.WEB_URLS);

        // Registers this activity directly on the bar's public listener field.
        bottomBar.onBottonBarClickListener = this;

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        pushDetailMask = findViewById(R.id.push_detail_mask);
    }

    private void initParams() {
        application = (AppApplication) getApplication();
        pushInfo = new PushInfo(application);

        // Device type 1 locks the screen to portrait; the same value picks the mobile settings
        // screen in onClickSettingBtn.
        if (DeviceUtil.getDeviceType(this) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Missing keys fall back to an empty string, so the TextUtils.equals checks elsewhere see
        // no match rather than null.
        fromActivity = extras.getString("FROM_ACTIVITY", "");
        pushID = extras.getString("PUSH_ID", "");
        aroID = extras.getString("ARO_ID", "");
        // The ARO title is looked up locally by ID instead of being read from the intent.
        aroTitle = AroDao.getInstance(this).getAroTitle(aroID);
        // A launch from a notification is recorded through AppInfo before the screen loads.
        if (TextUtils.equals(fromActivity, "Notification")) {
            AppInfo appInfo = new AppInfo(this);
            appInfo.setIsFromNotific(true);
        }
        handler = new Handler();
    }

    /**
     * Each '-' in the update time becomes '/' before TimeUtil formats it without seconds; the ARO
     * title comes from initParams, not from the passed PushInfo.
     */
    public void setView(PushInfo pushInfo) {

        pushTimeTV.setText(TimeUtil.getTimeExceptSec(pushInfo.pushUpdateTime
                .replace("-", "/")));
        aroTitleTV.setText(aroTitle);
        pushTitleTV.setText(pushInfo.pushTitle);
        pushMsgTV.setText(pushInfo.pushMessages);
    }

    /**
     * With no connection it shows the no-network dialog and starts no request and no timer;
     * otherwise it configures and runs the task and arms the timeout.
     */
    public void loadPushDetailData() {
        if (!NetworkUtil.isConnected(this)) {
            showNoNetwork();
        } else {
            final GetPushDetailTask getPushDetailTask = new GetPushDetailTask();

            // The task receives this activity, the progress bar and the mask together with the
            // request parameters.
            getPushDetailTask.pushDetailActivity = this;
            getPushDetailTask.progressBar = progressBar;
            getPushDetailTask.pushDetailMask = pushDetailMask;
            getPushDetailTask.deviceId = pushInfo.getDeviceID();
            getPushDetailTask.pushHomeUrl = pushInfo.getPushHomeUrl();
            getPushDetailTask.pushId = pushID;
            getPushDetailTask.aroId = aroID;

            getPushDetailTask.execute();

            // Give up on the request and offer a retry after 30 seconds
            runnable = new Runnable() {
                public void run() {
                    getPushDetailTask.onCancelled();
                    showTryAgainDialog();
                }
            };

            // 30000 ms is 30 seconds; the runnable stays posted until it fires or onDestroy
            // removes it.
            handler.postDelayed(runnable, 30000);
        }
    }

    private void initListeners() {
        // Returning true consumes every touch on the mask, so while it is visible the views
        // beneath it cannot be tapped.
        pushDetailMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a launch from a notification or the scan screen, the whole stack is
                // cleared and the push list is opened, so leaving this screen lands on the list;
                // other origins just finish.
                if (TextUtils.equals(fromActivity, "Notification")
                        || TextUtils.equals(fromActivity, "scanActivity")) {
                    AppActivityManager.getInstance().finishAllActivity();
                    Intent intent = new Intent();
                    intent.setClass(PushDetailActivity.this,
                            PushListActivity.class);
                    startActivity(intent);
                }
                finish();
                // Zero animation IDs suppress the transition animation, as in every navigation
                // path in this class.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.setPushBtnLight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout from calling onCancelled and opening a dialog after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.equals(fromActivity, "Notification")
                || TextUtils.equals(fromActivity, "scanActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(PushDetailActivity.this, PushListActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickHistoryBtn() {
        if (TextUtils.equals(fromActivity, "pushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils
                .equals(fromActivity, "contentPushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils.equals(fromActivity, "Notification")) {
            AppActivityManager.getInstance().finishAllActivity();
        }
        Intent intent = new Intent();
        intent.setClass(PushDetailActivity.this, HistoryFragmentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        if (TextUtils.equals(fromActivity, "pushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils
                .equals(fromActivity, "contentPushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils.equals(fromActivity, "Notification")) {
            Intent intent = new Intent();
            intent.setClass(PushDetailActivity.this, ScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        if (TextUtils.equals(fromActivity, "pushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils
                .equals(fromActivity, "contentPushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils.equals(fromActivity, "Notification")) {
            AppActivityManager.getInstance().finishAllActivity();
        }
        Intent intent = new Intent();
        if (application.deviceType != 1) {
            intent.setClass(PushDetailActivity.this, PadSettingActivity.class);
        } else {
            intent.setClass(PushDetailActivity.this,
                    MobileSettingActivity.class);
        }
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNewsBtn() {
        if (TextUtils.equals(fromActivity, "pushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils
                .equals(fromActivity, "contentPushListActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
        } else if (TextUtils.equals(fromActivity, "Notification")) {
            AppActivityManager.getInstance().finishAllActivity();
        }
        Intent intent = new Intent();
        intent.setClass(PushDetailActivity.this, NewsActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickPushBtn() {
        if (TextUtils.equals(fromActivity, "pushListActivity")) {

        } else if (TextUtils
                .equals(fromActivity, "contentPushListActivity")) {
            this.setResult(103);
            Intent intent = new Intent();
            intent.setClass(PushDetailActivity.this, PushListActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(fromActivity, "Notification")
                || TextUtils.equals(fromActivity, "scanActivity")) {
            AppActivityManager.getInstance().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(PushDetailActivity.this, PushListActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Does nothing if a dialog already occupies the shared slot; both OK and the back key dismiss
     * it, empty the slot and finish the activity.
     */
    private void showNoNetwork() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    PushDetailActivity.this,
                    null,
                    getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Only the back key is handled and consumed; returning false lets other keys
                    // through to the dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (PushDetailActivity.this.dialog != null) {
                            PushDetailActivity.this.dialog.dismiss();
                            PushDetailActivity.this.dialog = null;
                        }
                        PushDetailActivity.this.finish();
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    return false;
                }

            });
            dialog.show();
        }

    }

    /**
     * Reached from the timeout runnable; it mirrors showNoNetwork but shows the please-try-again
     * text, and pressing OK or back closes the screen instead of reissuing the request.
     */
    private void showTryAgainDialog() {
        if (dialog == null) {
            dialog = DialogUtil
                    .createMessageDialog(PushDetailActivity.this, null,
                            getString(R.string.please_try_again),
                            getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                        int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }, Color.WHITE);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (PushDetailActivity.this.dialog != null) {
                            PushDetailActivity.this.dialog.dismiss();
                            PushDetailActivity.this.dialog = null;
                        }
                        PushDetailActivity.this.finish();
                        overridePendingTransition(0, 0);
                        return true;
                    }
                    return false;
                }

            });
            dialog.show();
        }

    }
}
