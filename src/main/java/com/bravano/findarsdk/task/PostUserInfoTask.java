/*
 * Sends one log request as an HTTP GET to homeUrl plus sendLog when executeAction runs. The
 * request carries aroId, markerId and fixed device and app parameters.
 */
package com.bravano.findarsdk.task;

import android.content.Context;

import com.bravano.findarsdk.scan.task.manager.ITaskController;
import com.bravano.findarsdk.util.AppUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PostUserInfoTask implements ITaskController {

	private Context context;
	
	private String homeUrl;
	private String aroId;
	private String markerId;

	private String strUrl;

	public PostUserInfoTask(Context context, String homeUrl, String aroId, String markerId) {

		this.context = context;
		this.homeUrl = homeUrl;
		this.aroId = aroId;
		this.markerId = markerId;
	}
	
	
	@Override
	public void cancel() {
		
	}

	@Override
	public void executeAction() {

		HttpURLConnection connection = null;

		try {

			String country = "";
			String province = "";
			String city = "";
			String address = "";

			// homeUrl is joined directly in front of sendLog, so it must end with its own path
			// separator; markerId goes through AppUtil.nullStrToEmpty first.
			strUrl = homeUrl+"sendLog?aroId="+aroId + "&markerId=" + AppUtil.nullStrToEmpty(markerId)
					+ "&country="+country+"&province="+province+"&city="+city+"&address=" + address + 
					"&sex=&birth=&device=android&app=ar2&version=810";
			
			URL url = new URL(strUrl);

			connection = (HttpURLConnection) url.openConnection();

			connection.setConnectTimeout(5000);

			connection.setReadTimeout(5000);

			connection.setUseCaches(false);
			
			// Reading the response code sends the request and waits for the status; the body is
			// not read.
			connection.getResponseCode();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			// Network failures, including the 5000 ms connect and read timeouts, are printed and
			// not passed on, so the caller sees no error.
			e.printStackTrace();

		} finally {

			if (connection != null) {

				connection.disconnect();
			}
		}
		
	}

}
