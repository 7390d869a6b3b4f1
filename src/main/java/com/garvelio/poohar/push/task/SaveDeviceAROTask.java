/*
 * Tells the push server which ARO this device holds by sending one GET request when executeAction
 * runs, on whatever thread the caller uses. The reply body is never read. The status code is
 * requested only because that call makes the connection send the request. Failures are printed and
 * dropped, so the caller gets no result.
 */
package com.garvelio.poohar.push.task;

import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.task.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 把设备持有的ARO告诉服务器
 */
public class SaveDeviceAROTask implements ITaskController {
    private String aroId;
    private String deviceId;
    private String pushHomeUrl;

    public SaveDeviceAROTask(String aroId, String deviceId, String pushHomeUrl) {
        this.aroId = aroId;
        this.deviceId = deviceId;
        this.pushHomeUrl = pushHomeUrl;
    }

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;
        // The three values are concatenated into the query without encoding; a null one is written
        // as the text "null".
        String url = pushHomeUrl + "saveDeviceARO?" + "aroId=" + aroId + "&deviceId=" + deviceId
                + "&app=ar2&" + "version=802";
        try {
            URL getUrl = new URL(url);
            urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(AppConstants.READ_TIMEOUT);
            urlConnection.setUseCaches(false);
            // Asking for the response code sends the request and waits for the answer; the code
            // itself is discarded.
            urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected in finally, so it is also released after a timeout or
            // an I/O failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing, so a request that has started runs until it answers or times out.
     */
    @Override
    public void cancel() {
    }
}
