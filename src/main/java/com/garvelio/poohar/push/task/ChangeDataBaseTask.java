/*
 * Sends one fire-and-forget GET to the push server's changeDB endpoint for a device. The caller
 * sets pushHomeUrl and deviceId, then calls executeAction on a thread that can carry the blocking
 * network call.
 */
package com.garvelio.poohar.push.task;

import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.task.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChangeDataBaseTask implements ITaskController {
    public String pushHomeUrl;
    public String deviceId;

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;
        // The fields are concatenated as they are, so an unset field appears in the URL as the
        // text null.
        String url = pushHomeUrl + "changeDB?" + "&deviceId=" + deviceId + "&app=ar2&"
                + "version=802";
        try {
            URL getUrl = new URL(url);
            urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection
                    .setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            urlConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(AppConstants.READ_TIMEOUT);
            urlConnection.setUseCaches(false);

            // getResponseCode is what actually sends the request; the response itself is ignored
            // and failures are only logged.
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
     * Does nothing, so a running request ends only by completing or timing out.
     */
    @Override
    public void cancel() {
    }
}
