/*
 * Fetches a device's unread push count from the push server on a background thread and stores it
 * on the device. doInBackground builds the GET URL, reads the body through JSONLoader and takes
 * the "unreadCount" text. onPostExecute runs on the main thread, parses that text and saves the
 * number through PushInfo.
 */
package com.garvelio.poohar.push.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.util.JSONLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得未读推送数量
 */
public class GetUnreadPushCountTask extends AsyncTask<Void, Void, String> {

    private String pushHomeUrl;
    private String deviceId;
    private Context context;

    public GetUnreadPushCountTask(String pushHomeUrl, String deviceId, Context context) {
        this.pushHomeUrl = pushHomeUrl;
        this.deviceId = deviceId;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // pushHomeUrl is used directly as the prefix, so it must end where "getUnreadPushCount"
        // can follow it; deviceId goes into the query as given, without encoding.
        String url = pushHomeUrl + "getUnreadPushCount?" + "deviceId=" + deviceId + "&app=ar2&"
                + "version=802";
        String json = new JSONLoader().getJasonString(url);
        try {
            // optString returns "" when the key is missing, so a reply without unreadCount yields
            // "" rather than null.
            return json == null ? null : new JSONObject(json).optString("unreadCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String count) {
        super.onPostExecute(count);
        try {
            // parseInt throws NumberFormatException for both null and "", so a failed request or a
            // missing key leaves the stored count as it was.
            new PushInfo(context).saveUnReadCount(Integer.parseInt(count));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
