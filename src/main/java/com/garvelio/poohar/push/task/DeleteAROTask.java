/*
 * Asks the push server to delete an ARO for a device with a single GET to deleteARO, built from
 * the three values given to the constructor. executeAction blocks on the network and reports
 * nothing back. The response is not read, failures are only logged, and the connection is released
 * in finally.
 */
package com.garvelio.poohar.push.task;

import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.task.ITaskController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 删除ARO
 */
public class DeleteAROTask implements ITaskController {
    private String aroId;
    private String deviceId;
    private String pushHomeUrl;

    public DeleteAROTask(String aroId, String deviceId, String pushHomeUrl) {
        this.aroId = aroId;
        this.deviceId = deviceId;
        this.pushHomeUrl = pushHomeUrl;
    }

    @Override
    public void executeAction() {
        HttpURLConnection urlConnection = null;
        // pushHomeUrl is used as a prefix, with the endpoint name and query parameters appended
        // directly and without encoding.
        String url = pushHomeUrl + "deleteARO?" + "aroId=" + aroId + "&deviceId=" + deviceId
                + "&app=ar2&" + "version=802";
        try {
            URL getUrl = new URL(url);
            // 打开连接
            urlConnection = (HttpURLConnection) getUrl.openConnection();
            urlConnection
                    .setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
            urlConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT); // 连接主机的超时时间（单位：毫秒）
            urlConnection.setReadTimeout(AppConstants.READ_TIMEOUT); // 从主机读取数据的超时时间（单位：毫秒）
            urlConnection.setUseCaches(false);

            // Reading the response code forces the request to be sent; nothing else of the reply
            // is used.
            urlConnection.getResponseCode();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect(); // 关闭连接
            }
        }
    }

    /**
     * Empty, so a request in progress cannot be stopped early.
     */
    @Override
    public void cancel() {
    }
}
