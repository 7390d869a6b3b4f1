/*
 * Asks the push server to delete an ARO for a device by calling its deleteARO endpoint with the
 * ARO ID, the device ID and fixed app and version values. The response status is requested but
 * never checked. Malformed-URL and I/O errors are printed, and the connection is always released
 * in the finally block.
 */
package com.bravano.findar.ui.push.task;

import com.bravano.findarsdk.scan.task.manager.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DeleteAROTask implements ITaskController{
    private String aroId;
    private String deviceId;
    private String pushHomeUrl;

    //构造方法
    public DeleteAROTask(String aroId, String deviceId, String pushHomeUrl){
        // All three values come from the constructor and are later concatenated into the request
        // URL without encoding.
        this.aroId = aroId;
        this.deviceId = deviceId;
        this.pushHomeUrl = pushHomeUrl;
    }

    @Override
    public void cancel() {}

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;

        try {
            // pushHomeUrl must already end with the path separator, because the endpoint name is
            // appended directly to it.
            String url = pushHomeUrl+"deleteARO?"
                    + "aroId="+aroId
                    + "&deviceId="+deviceId
                    + "&app=ar2"
                    + "&version=810";

            URL aURL = new URL(url);
            urlConnection = (HttpURLConnection) aURL.openConnection();

            urlConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            urlConnection.setUseCaches(false);

            // This call is what sends the request. A failure status is not distinguished from
            // success.
            urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The null check covers failures in new URL or openConnection, before any connection
            // exists.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
