/*
 * Sends one request to the push server's changeDB endpoint, passing the device ID plus fixed app
 * and version values. Only the response code is read. Errors are printed and otherwise ignored.
 * pushHomeUrl and deviceId must be set before executeAction is called, because they are
 * concatenated into the URL as they are.
 */
package com.bravano.findar.ui.push.task;

import com.bravano.findar.manager.task.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChangeDataBaseTask implements ITaskController{
    public String pushHomeUrl;
    public String deviceId;

    @Override
    public void cancel() {
    }

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;

        try {
            String url = pushHomeUrl+"changeDB?"
                    + "&deviceId="+ deviceId
                    + "&app=ar2"
                    + "&version=810";

            URL aURL = new URL(url);
            urlConnection = (HttpURLConnection) aURL.openConnection();

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

            // The connect and read timeouts are each 5 seconds.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            urlConnection.setUseCaches(false);

            // Asking for the response code is what actually sends the request. The code itself is
            // discarded, and no body is read.
            urlConnection.getResponseCode();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }
}
