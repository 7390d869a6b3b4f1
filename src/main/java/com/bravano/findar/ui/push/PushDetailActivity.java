/*
 * Shows one push message in detail, using IDs that arrive as intent extras. GetPushDetailTask gets
 * the device ID, the push home URL, those IDs, this activity, its progress bar and its mask, and
 * setView fills the labels from a PushInfo. A 30-second timer started with the task shows a
 * try-again dialog, and onDestroy removes it if it is still pending. The no-network and try-again
 * dialogs share one dialog field, so at most one is open, and OK or back on either finishes the
 * activity. Back from a notification or scan launch clears the activity stack and reopens the push
 * list.
 */
package com.bravano.findar.ui.push;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravano.findar.R;
import com.bravano.findar.application.AppApplication;
import com.bravano.findar.entity.AppInfo;
import com.bravano.findar.entity.PushInfo;
import com.bravano.findar.manager.activity.AppActivityManager;
import com.bravano.findar.ui.BaseActivity;
import com.bravano.findar.ui.push.task.GetPushDetailTask;
import com.bravano.findar.util.DeviceUtil;
import com.bravano.findar.util.DialogUtil;
import com.bravano.findar.util.NetworkUtil;
import com.bravano.findar.util.TimeUtil;
import com.bravano.findar.view.actionbar.ActionBar;

/**
 * 功能说明： 推送消息详细界面
 */
public class PushDetailActivity extends BaseActivity {

    private TextView aroTitleTV;
    private TextView pushTimeTV;
    private TextView pushTitleTV;
    private TextView pushMsgTV;
    private AppApplication application;
    private String pushID = "";
    private String aroID = "";
    private String aroName = "";
    private Dialog dialog;
    private String fromActivity;
    private PushInfo pushInfo;
    private ActionBar actionBar;
    private TextView companyTitleTv;
    private ProgressBar progressBar;
    private View pushDetailMask;

    /**
     * Public, so code outside this class can reach the handler and the pending timeout; runnable
     * stays null when there was no connection.
     */
    public Handler handler;
    public Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        // initParams must run first because it creates pushInfo and handler, which
        // loadPushDetailData uses; initViews supplies the progress bar and mask handed to the
        // task.
        initParams();
        initViews();
        initListeners();

        // 通过pushID、aroID获取ARO、Push信息
        loadPushDetailData();
    }

    private void initViews() {
        actionBar = (ActionBar) findViewById(R.id.push_detail_actionbar);
        pushTimeTV = (TextView) findViewById(R.id.push_time_tv);
        aroTitleTV = (TextView) findViewById(R.id.aro_title_tv);
        companyTitleTv = (TextView) findViewById(R.id.company_title_tv);
        pushTitleTV = (TextView) findViewById(R.id.push_title_tv);
        pushMsgTV = (TextView) findViewById(R.id.push_message_tv);
        // Set before any setText, since links are detected when text is set; web URLs in the
        // message then show as tappable links.
        pushMsgTV.setAutoLinkMask(Linkify.WEB_URLS);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        pushDetailMask = findViewById(R.id.push_detail_mask);
    }

    private void initParams() {
        application = (AppApplication) getApplication();
        pushInfo = new PushInfo(application);
        // When DeviceUtil reports type 1 the screen is locked to portrait.
        if (DeviceUtil.getDeviceType(this) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Each missing extra falls back to an empty string, so pushID and aroID are never null
        // when passed to the task.
        fromActivity = bundle.getString("FROM_ACTIVITY", "");
        pushID = bundle.getString("PUSH_ID", "");
        aroID = bundle.getString("ARO_ID", "");
        aroName = bundle.getString("ARO_NAME", "");

        // A notification launch is recorded in AppInfo; the same FROM_ACTIVITY value later decides
        // how back() leaves.
        if (TextUtils.equals(fromActivity, "Notification")) {
            AppInfo appInfo = new AppInfo(this);
            appInfo.setIsFromNotific(true);
        }

        // Created on the main thread during onCreate, so the timeout runnable runs there and may
        // touch views and dialogs.
        handler = new Handler();
    }

    /**
     * Besides filling the labels, it sets up the action bar's back button, which exits through
     * back() like the system back key; TimeUtil formats the update time without seconds.
     */
    public void setView(PushInfo pushInfo) {
        actionBar.setModelBack(R.string.details_of_a_notice, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        pushTimeTV.setText(TimeUtil.getTimeExceptSec(pushInfo.pushUpdateTime));
        aroTitleTV.setText(pushInfo.aroName);
        pushTitleTV.setText(pushInfo.pushTitle);
        companyTitleTv.setText(pushInfo.companyName);
        pushMsgTV.setText(pushInfo.pushMessages);
    }

    public void loadPushDetailData() {
        if (!NetworkUtil.isConnected(this)) {
            showNoNetwork();
        } else {
            // All of the task's fields are filled before execute().
            final GetPushDetailTask getPushDetailTask = new GetPushDetailTask();
            getPushDetailTask.pushDetailActivity = this;
            getPushDetailTask.progressBar = progressBar;
            getPushDetailTask.pushDetailMask = pushDetailMask;
            getPushDetailTask.deviceId = pushInfo.getDeviceID();
            getPushDetailTask.pushHomeUrl = pushInfo.getPushHomeUrl();
            getPushDetailTask.pushId = pushID;
            getPushDetailTask.aroId = aroID;
            getPushDetailTask.execute();

            // 超时后取消任务并提示重试
            runnable = new Runnable() {
                @Override
                public void run() {
                    getPushDetailTask.onCancelled();
                    showTryAgainDialog();
                }
            };
            // 30000 ms is 30 s. When it expires, the runnable calls the task's onCancelled and
            // then showTryAgainDialog, which does nothing if another dialog is already open.
            handler.postDelayed(runnable, 30000);
        }
    }

    private void initListeners() {
        // Returning true consumes every touch on the mask, so the views beneath it cannot be
        // touched while it is visible.
        pushDetailMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot open a dialog after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

    private void back() {
        // 清除Activity
        if (TextUtils.equals(fromActivity, "Notification") || TextUtils.equals(fromActivity, "scanActivity")) {
            // From a notification or the scan screen, every activity tracked by AppActivityManager
            // is finished and a new PushListActivity is started, so back lands on the push list;
            // other launches just finish and return to their caller.
            AppActivityManager.getInstance().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(this, PushListActivity.class);
            startActivity(intent);
        }
        finish();
        // 去掉Activity切换效果
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same exit as the action bar's back button.
        back();
    }

    /**
     * 无网络对话框
     */
    private void showNoNetwork() {
        // Shares the dialog field with showTryAgainDialog, so if either dialog is open this call
        // does nothing.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, -1);
            // Back on the dialog is handled like OK (dismiss, clear the field, finish); other keys
            // are not consumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        flag = true;
                    }
                    return flag;
                }
            });
            dialog.show();
        }
    }

    private void showTryAgainDialog() {
        // OK or back closes the dialog and finishes the activity; no new fetch is started from
        // here.
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(this, null, getString(R.string.please_try_again), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, -1);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        finish();
                        overridePendingTransition(0, 0);
                        flag = true;
                    }
                    return flag;
                }
            });
            dialog.show();
        }
    }
} // end activity class
