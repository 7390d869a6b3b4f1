/*
 * Sends the server a new send flag for a device, or for one of its AROs, as a single GET request
 * built from the public fields. Those fields must be set before executeAction runs. As in the
 * other push tasks, the status code is read only to make the request happen, and errors are
 * printed and dropped.
 */
package com.garvelio.poohar.push.task;

import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.task.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 修改推送发送标识（aroId为空时是整个设备的标识）
 */
public class UpdateSendFlagTask implements ITaskController {
    public String aroId;
    public String deviceId;
    public String pushHomeUrl;
    public String sendFlag;

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;
        // String concatenation writes a null field as the text "null", while an empty aroId
        // produces "aroId=" with nothing after it.
        String url = pushHomeUrl + "updateSendFlag?" + "aroId=" + aroId + "&deviceId=" + deviceId
                + "&sendFlag=" + sendFlag + "&app=ar2&" + "version=802";
        try {
            URL getUrl = new URL(url);
            urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(AppConstants.READ_TIMEOUT);
            urlConnection.setUseCaches(false);
            urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing; a running request cannot be stopped early.
     */
    @Override
    public void cancel() {
    }
}
