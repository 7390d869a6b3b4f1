/*
 * Loads one push's details from the server and shows them on PushDetailActivity. onPreExecute
 * shows the progress bar and mask and creates the PushInfo on the UI thread. doInBackground
 * fetches the JSON through JSONLoader and fills that PushInfo's public fields. onPostExecute
 * cancels the activity's pending runnable, hides the progress views, calls setView and then starts
 * an unread-count request. The public fields must be assigned before execute is called.
 */
package com.bravano.findar.ui.push.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.bravano.findar.entity.PushInfo;
import com.bravano.findar.ui.push.PushDetailActivity;
import com.bravano.findar.util.JSONLoader;
import com.bravano.findar.util.TimeUtil;
import com.bravano.findarsdk.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPushDetailTask extends AsyncTask<Void, Void, Void> {
    public String pushHomeUrl;
    public String deviceId;
    public String aroId;
    public String pushId;
    public ProgressBar progressBar;
    public View pushDetailMask;
    public PushDetailActivity pushDetailActivity;

    private PushInfo pushInfo;
    private JSONLoader jsonLoader;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //ProgressBar可见
        progressBar.setVisibility(View.VISIBLE);
        pushDetailMask.setVisibility(View.VISIBLE);

        // pushInfo must exist before doInBackground runs, because getPushDetail writes into it
        // instead of creating a new one.
        pushInfo = new PushInfo(pushDetailActivity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String pushDetailJason = "";
        // If the loader returns null, the empty string makes new JSONObject throw a JSONException.
        // That exception is caught, so pushInfo keeps its unset fields.
        String strJason = getPushDetailJson();
        if (strJason != null) {
            pushDetailJason = strJason;
        }

        //Jason变Activity赋值
        try {
            getPushDetail(pushDetailJason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // When both the handler and the runnable exist, the runnable is removed so it cannot fire
        // after the load has finished.
        if (pushDetailActivity.handler != null && pushDetailActivity.runnable != null) {
            pushDetailActivity.handler.removeCallbacks(pushDetailActivity.runnable);
        }

        progressBar.setVisibility(View.GONE);
        pushDetailMask.setVisibility(View.GONE);

        //画面设定
        if (pushInfo != null) {
            // pushInfo is always set by onPreExecute, so setView runs even when the fetch or the
            // parse failed.
            pushDetailActivity.setView(pushInfo);

            // The unread-count request uses the URL and device ID stored in PushInfo, not this
            // task's public fields.
            getUnreadPushCount();
        }
    }

    private void getUnreadPushCount(){
        //Homepage请求的Server地址
        String pushHomeUrl = pushInfo.getPushHomeUrl();
        String deviceId = pushInfo.getDeviceID();

        GetUnreadPushCountTask getUnreadPushCountTask = new GetUnreadPushCountTask(pushHomeUrl, deviceId, pushDetailActivity);
        // Each call creates its own single-thread executor, so the count task does not queue
        // behind tasks on AsyncTask's default serial executor.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getUnreadPushCountTask.executeOnExecutor(executorService);
    }



    /**
     * 获取推送Detail
     */
    private void getPushDetail(String pushDetailJason) throws JSONException {
        // optString returns an empty string for any missing key, so only an unparsable body throws
        // here.
        JSONObject pushInfoJO = new JSONObject(pushDetailJason);
        pushInfo.pushTitle = pushInfoJO.optString("title");
        pushInfo.companyName = pushInfoJO.optString("company_name");
        pushInfo.pushMessages = pushInfoJO.optString("messages");
        pushInfo.aroName = pushInfoJO.optString("aroName");
        pushInfo.contentSendFlag = pushInfoJO.optString("sendFlag");
        pushInfo.allSendFlag = pushInfoJO.optString("deviceSendFlag");
        pushInfo.status = pushInfoJO.optString("status");
        pushInfo.pushUpdateTime = TimeUtil.getTimeExceptSec(pushInfoJO.optString("updateTime"));
    }

    //得到推送信息Jason
    private String getPushDetailJson() {
        // aroId, pushId and deviceId are appended without URL encoding.
        String strUrl = pushHomeUrl
                + "getPushDetail?aroId=" + aroId
                + "&pushId=" + pushId
                + "&deviceId=" + deviceId
                + "&app=ar2"
                + "&version=810";

        jsonLoader = new JSONLoader();

        LogUtil.d("PushDetail:", strUrl);

        return jsonLoader.getJasonString(strUrl);
    }

    /**
     * 取消异步
     */
    @Override
    public void onCancelled() {
        // jsonLoader is null if the task is cancelled before doInBackground has created it.
        if (jsonLoader != null) {
            jsonLoader.cancel();
        }
        super.onCancelled();
    }
}
