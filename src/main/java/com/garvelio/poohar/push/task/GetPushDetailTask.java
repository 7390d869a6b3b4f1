/*
 * Loads one push's details for PushDetailActivity. onPreExecute shows the progress bar and mask
 * and creates the PushInfo to fill. doInBackground downloads the JSON for the given ARO, push and
 * device IDs and copies its fields into that PushInfo. onPostExecute cancels the activity's
 * pending timeout runnable, hides the progress views, then either shows the details and starts an
 * unread-count query or triggers the timeout path. All public fields must be set before execute,
 * because onPreExecute uses the views and the activity at once.
 */
package com.garvelio.poohar.push.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.push.PushDetailActivity;
import com.garvelio.poohar.util.JSONLoader;
import com.garvelio.poohar.util.TimeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载推送详细内容
 */
public class GetPushDetailTask extends AsyncTask<Void, Void, Void> {

    public String aroId;
    public String pushId;
    public String deviceId;
    public String pushHomeUrl;
    public PushDetailActivity pushDetailActivity;
    public ProgressBar progressBar;
    public View pushDetailMask;
    private PushInfo info;
    private JSONLoader jsonLoader;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        pushDetailMask.setVisibility(View.VISIBLE);
        info = new PushInfo(pushDetailActivity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String pushDetailJason = "";
        String strJason = getPushDetailJson();
        // If the loader returns null, an empty string is parsed, which throws JSONException; info
        // is then dropped.
        if (strJason != null) {
            pushDetailJason = strJason;
        }
        try {
            getPushDetail(pushDetailJason);
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The activity's timeout must not fire once a result, good or bad, has arrived.
        if (pushDetailActivity.handler != null) {
            if (pushDetailActivity.runnable != null) {
                pushDetailActivity.handler.removeCallbacks(pushDetailActivity.runnable);
            }
        }
        progressBar.setVisibility(View.GONE);
        pushDetailMask.setVisibility(View.GONE);
        // A failed load leaves info null: the activity's timeout runnable runs at once and offers a
        // retry.
        if (info != null) {
            pushDetailActivity.setView(info);
            getUnreadPushCount();
        } else {
            pushDetailActivity.handler.post(pushDetailActivity.runnable);
        }
    }

    private void getUnreadPushCount() {
        String pushHomeUrl = info.getPushHomeUrl();
        String deviceId = info.getDeviceID();
        GetUnreadPushCountTask getUnreadPushCountTask = new GetUnreadPushCountTask(pushHomeUrl,
                deviceId, pushDetailActivity);

        // A fresh single-thread executor lets the count query run without queuing behind other
        // AsyncTasks on the default serial executor.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        getUnreadPushCountTask.executeOnExecutor(exec);
    }

    private void getPushDetail(String pushDetailJason) throws JSONException {
        JSONObject pushInfoJO = new JSONObject(pushDetailJason);
        // optString returns an empty string for a missing key, so only malformed JSON reaches the
        // failure path.
        info.pushTitle = pushInfoJO.optString("title");
        info.pushMessages = pushInfoJO.optString("messages");
        info.contentSendFlag = pushInfoJO.optString("sendFlag");
        info.allSendFlag = pushInfoJO.optString("deviceSendFlag");
        info.status = pushInfoJO.optString("status");
        info.pushUpdateTime = TimeUtil.getTimeExceptSec(pushInfoJO.optString("updateTime"));
    }

    private String getPushDetailJson() {
        String pushDetailJason;
        // The URL follows the same pattern as the other push-server requests: the endpoint name is
        // appended to pushHomeUrl, followed by the query parameters and fixed app and version
        // values.
        String strUrl = pushHomeUrl + "getPushDetail?" + "aroId=" + aroId + "&pushId=" + pushId
                + "&deviceId=" + deviceId + "&app=ar2&" + "version=802";
        jsonLoader = new JSONLoader();
        pushDetailJason = jsonLoader.getJasonString(strUrl);
        return pushDetailJason;
    }

    @Override
    public void onCancelled() {
        // jsonLoader is only created once the download starts, so cancelling before that has no
        // loader to stop.
        if (jsonLoader != null) {
            jsonLoader.cancel();
        }
        super.onCancelled();
    }

}
