/*
 * Sends a log event for an ARO and marker as a single GET request to the sendLog endpoint under
 * homeUrl. executeAction does all of the work synchronously on the calling thread. Location, sex
 * and birth from UserInfo are sent only when isUserInfoAllow is true; otherwise those parameters
 * go out empty. Malformed-URL and I/O failures are printed and then dropped.
 */
package com.garvelio.poohar.task;

import android.content.Context;

import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.task.ITaskController;
import com.garvelio.poohar.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class PostUserInfoTask implements ITaskController {
    private Context context;
    private String strUrl;
    private String homeUrl;
    private String aroId;
    private String markerId;

    public PostUserInfoTask(Context context, String homeUrl, String aroId, String markerId) {
	this.context = context;
	this.homeUrl = homeUrl;
	this.aroId = aroId;
	this.markerId = markerId;
    }

    /**
     * Does nothing, so a request already in flight ends only when it completes or hits the connect
     * or read timeout.
     */
    public void cancel() {

    }

    public void executeAction() {
	UserInfo userInfo = new UserInfo(context);
	HttpURLConnection urlConnection = null;
	try {

	    // UTF-8 encoding keeps spaces and non-ASCII place names valid in the query string; a
	    // space, for example, becomes "+".
	    String country = URLEncoder.encode(userInfo.country, "UTF-8");
	    String province = URLEncoder.encode(userInfo.province, "UTF-8");
	    String city = URLEncoder.encode(userInfo.city, "UTF-8");
	    String address = URLEncoder.encode(userInfo.address, "UTF-8");

	    if (userInfo.isUserInfoAllow()) {
		strUrl = homeUrl + "sendLog?aroId=" + aroId + "&markerId=" + StringUtil.nullStrToEmpty(markerId)
			+ "&country=" + country + "&province=" + province + "&city=" + city + "&address=" + address
			+ "&sex=" + userInfo.sex + "&birth=" + userInfo.birth + "&device=android&app=ar2&"
			+ "version=802";
	    } else {
		// Uses the same parameter names with every user field blank, so the query has the same
		// shape in both branches.
		strUrl = homeUrl + "sendLog?aroId=" + aroId + "&markerId=" + StringUtil.nullStrToEmpty(markerId)
			+ "&country=&province=&city=&address=&sex=&birth=&device=android&app=ar2&" + "version=802";
	    }

	    URL url = new URL(strUrl);
	    urlConnection = (HttpURLConnection) url.openConnection();
	    urlConnection.setConnectTimeout(AppConstants.CONNECT_TIMEOUT);
	    urlConnection.setReadTimeout(AppConstants.READ_TIMEOUT);
	    urlConnection.setUseCaches(false);

	    // 此处getResponseCode是为了打开urlConnection链接
	    urlConnection.getResponseCode();

	} catch (MalformedURLException e1) {
	    e1.printStackTrace();
	} catch (IOException e2) {
	    e2.printStackTrace();
	} finally {
	    // Disconnecting in finally releases the connection whether the request succeeded or threw.
	    if (urlConnection != null)
		urlConnection.disconnect();
	}

    }
}
