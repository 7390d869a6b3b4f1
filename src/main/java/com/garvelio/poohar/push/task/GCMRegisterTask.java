/*
 * Registers with GCM off the main thread, then starts RegisterDeviceTask to tell the push server.
 * doInBackground makes up to three attempts and stores the first non-empty token under
 * poohar_token. onPostExecute then runs on the main thread, fills RegisterDeviceTask from stored
 * files and PushInfo, and executes it.
 */
package com.garvelio.poohar.push.task;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvelio.poohar.R;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.util.FileUtil;

import java.io.IOException;

public class GCMRegisterTask extends AsyncTask<Void, Void, String> {

    private GoogleCloudMessaging gcm;
    private String regid;
    private ScanActivity activity;

    public GCMRegisterTask(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(activity);
        }
        // An IOException just moves on to the next attempt; after three failures regid stays null
        // and null is returned.
        for (int i = 0; i < 3; i++) {
            try {
                regid = gcm.register(activity.getResources().getString(R.string.GCM_projectNo));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (regid != null && !regid.isEmpty()) {
                FileUtil.saveFile(regid, "poohar_token"); // 保存token
                break;
            }
        }
        return regid;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // 向PUSH server注册设备
        RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask();
        registerDeviceTask.context = activity;
        // The token is read back from storage instead of using result, so a token saved earlier is
        // still sent if this registration failed.
        registerDeviceTask.deviceToken = FileUtil.readFileSdcardFile("poohar_token");
        registerDeviceTask.oldDeviceId = FileUtil.readFileSdcardFile("pooharDeviceID");
        PushInfo pushInfo = new PushInfo(activity);
        registerDeviceTask.pushHomeUrl = pushInfo.getPushHomeUrl();
        registerDeviceTask.execute();
    }
}
