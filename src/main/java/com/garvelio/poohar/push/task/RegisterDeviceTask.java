/*
 * Registers the device token with the push server in the background and keeps the device id the
 * server returns. Callers set the four public fields before execute. doInBackground sends the
 * token together with the previous id and reads "deviceId" from the JSON reply. onPostExecute
 * stores a non-empty id through PushInfo and also writes it to the pooharDeviceID file in the
 * storage root.
 */
package com.garvelio.poohar.push.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.JSONLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向PUSH server注册设备，保存服务器返回的设备ID
 */
public class RegisterDeviceTask extends AsyncTask<Void, Void, String> {

    public Context context;
    public String deviceToken;
    public String oldDeviceId;
    public String pushHomeUrl;

    @Override
    protected String doInBackground(Void... params) {
        String url = pushHomeUrl + "registerDevice?" + "deviceToken=" + deviceToken + "&oldDeviceId="
                + oldDeviceId + "&device=android&app=ar2&" + "version=802";
        String json = new JSONLoader().getJasonString(url);
        try {
            return json == null ? null : new JSONObject(json).optString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String deviceId) {
        super.onPostExecute(deviceId);
        // Both null from a failed request and "" from a missing key skip saving, so the device id
        // stored earlier stays in place.
        if (!TextUtils.isEmpty(deviceId)) {
            new PushInfo(context).saveDeviceID(deviceId);
            FileUtil.saveFile(deviceId, "pooharDeviceID");
        }
    }
}
