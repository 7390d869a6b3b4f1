/*
 * Fetches the metadata of one ARO from the server as JSON on a background thread, parses it into a
 * new AroInfo and checks its type and URL before reporting to the HttpCallback. The query is
 * chosen by which ids are present and is retried against a second host. The JSON loader in use is
 * kept so cancel() can abort it. Failures set a numeric status that onPostExecute passes to
 * onError, while isCancel suppresses every callback.
 */
package com.bravano.findarsdk.scan.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravano.findarsdk.R;
import com.bravano.findarsdk.constants.FARSDK;
import com.bravano.findarsdk.entity.AroInfo;
import com.bravano.findarsdk.scan.json.AroJson;
import com.bravano.findarsdk.scan.task.callback.HttpCallback;
import com.bravano.findarsdk.scan.task.manager.ITaskController;
import com.bravano.findarsdk.scan.task.manager.TaskManager;
import com.bravano.findarsdk.util.JSONLoader;
import com.bravano.findarsdk.util.LogUtil;
import com.bravano.findarsdk.util.NetworkUtil;
import com.bravano.findarsdk.util.TimeUtil;

public class GetAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController
{
	private String aroId;
	private String markerId;
	private String targetId;
	private String password;
	
	private Context mContext;
	
	private AroInfo aroInfo;
	private TaskManager taskManager;

	private boolean isCancel;
	private int status;
	private JSONLoader jsonLoader;
	private String aroJson;
	
	private HttpCallback<AroInfo> aroInfoHttpCallback;

	/**
	 * Only the ids and password of the passed AroInfo are kept; doInBackground replaces aroInfo
	 * with the parsed result.
	 */
	public GetAroInfoTask(Context mContext, AroInfo aroInfo, TaskManager taskManager,
			HttpCallback<AroInfo> aroInfoHttpCallback)
	{
		this.mContext = mContext;
		this.aroId = aroInfo.aroId;
		this.markerId = aroInfo.markerId;
		this.targetId = aroInfo.targetId;
		this.password = aroInfo.password;
		
		this.taskManager = taskManager;
		this.aroInfoHttpCallback = aroInfoHttpCallback;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// The connectivity check comes before taskManager.started(), so an offline device fails
		// with status -3 at once.
		if (!NetworkUtil.isConnected(mContext))
		{
			status = -3;
			return false;
		}

		taskManager.started();

		aroJson = getSdkAroJson(aroId, markerId, targetId);
		if(TextUtils.isEmpty(aroJson))
		{
			status = 25;
			return false;
		}

		aroInfo = AroJson.getAroInfo(aroJson);
		if (aroInfo == null)
		{
			status = 25;
			return false;
		}
		
		// Types outside this set fail with status 14.
		if (!TextUtils.equals(aroInfo.aroType, "100") 
				 && !TextUtils.equals(aroInfo.aroType, "4") 
				 && !TextUtils.equals(aroInfo.aroType, "6") 
				 && !TextUtils.equals(aroInfo.aroType, "5") 
				 && !TextUtils.equals(aroInfo.aroType, "1") 
				 && !TextUtils.equals(aroInfo.aroType, "9") 
				 && !TextUtils.equals(aroInfo.aroType, "3")
				 && !TextUtils.equals(aroInfo.aroType, "8")
				 )
		{
			status =  14;
			return false;
		}
		// Of the accepted types, "1" and "9" may come without a URL; the rest need one.
		if ((TextUtils.equals(aroInfo.aroType, "100") 
				|| TextUtils.equals(aroInfo.aroType, "4") 
				|| TextUtils.equals(aroInfo.aroType, "8") 
				|| TextUtils.equals(aroInfo.aroType, "6")
				|| TextUtils.equals(aroInfo.aroType, "5")
				|| TextUtils.equals(aroInfo.aroType, "3")
				|| TextUtils.equals(aroInfo.aroType, "ARO_LINK"))
				&& TextUtils.isEmpty(aroInfo.aroURL))
		{
			status = 14;
			return false;
		}
		
		// The request's markerId and password are copied onto the parsed result; password is the
		// value normalized by getFindARAroJson when that path ran.
		aroInfo.markerId = markerId;
		aroInfo.password = password;
		
		// Types "5", "1" and "9" get the current time stamped as their last play time.
		if(TextUtils.equals(aroInfo.aroType, "5") || TextUtils.equals(aroInfo.aroType, "1") 
				|| TextUtils.equals(aroInfo.aroType, "9")){
			aroInfo.lastPlayTime = TimeUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss");
		}
		
		if(isCancel)
		{
			status = 15;
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// completed() runs before the cancel check so the manager always hears that the task
		// ended.
		taskManager.completed();

		if(isCancel)
			return;
		
		if(result)
		{
			aroInfoHttpCallback.onSuccess(aroInfo);
		}
		else
		{
			aroInfoHttpCallback.onError("", status);
		}
		
		super.onPostExecute(result);
	}

	@Override
	public void executeAction()
	{
		execute();
	}

	@Override
	public void cancel()
	{
		// onCancelled() is invoked directly, so onPostExecute still runs and isCancel stops the
		// callbacks.
		isCancel = true;
		if(jsonLoader != null)
		{
			jsonLoader.cancel();
		}
		onCancelled();
	}
	
	private String getSdkAroJson(String aroId, String markId, String targetId)
	{
		String url = null;
		String json = null;
		
		// The SDK query is used when no aroId is given or a marker or target id is present; only
		// an aroId on its own goes through getFindARAroJson.
		if((TextUtils.isEmpty(aroId) || !TextUtils.isEmpty(markId) || !TextUtils.isEmpty(targetId)))
		{
			url = getPushHomeUrl() + "getAROForSDK?accessId=" + FARSDK.getFARAccessId() + "&secretKey=" + FARSDK.getFARSecretKey() + "&aroId=" + aroId + "&markerId=" + markId + "&targetId=" + targetId + "&device=Android&app=findarsdk&version=810";
			// Makes up to three attempts. The first uses the host from findar_url, and after a
			// null result the URL switches to the findar_url_elb host for the remaining attempts.
			// A cancel before an attempt returns json, which is still null at that point.
			for(int i = 0; i < 3; i++)
			{
				if (isCancel)
					return json;
				jsonLoader = new JSONLoader();
				json = jsonLoader.getJasonString(url);
				if (json != null)
					break;
				url = getPushHomeUrlElb() + "getAROForSDK?accessId=" + FARSDK.getFARAccessId() + "&secretKey=" + FARSDK.getFARSecretKey() + "&aroId=" + aroId + "&markerId=" + markId + "&targetId=" + targetId + "&device=Android&app=findarsdk&version=810";
			}
			// Keep the secret key out of the log
			LogUtil.d("GetSdkAroInfo:", url.replaceAll("secretKey=[^&]*", "secretKey=***"));
		}
		else
		{
			json = getFindARAroJson();
		}
		return json;
	}

	private String getFindARAroJson()
	{
		// Normalizes null to empty before the value is URL-encoded and later copied onto aroInfo.
		password = TextUtils.isEmpty(password) ? "" : password;
		String url = null;
		String json = null;

		url = getPushHomeUrl() + "getAROByUrl?id=" + aroId + "&password="+ Uri.encode(password) +"&device=Android&app=findar&version=810";
		for(int i = 0; i < 3; i++)
		{
			if (isCancel)
				return json;
			jsonLoader = new JSONLoader();
			json = jsonLoader.getJasonString(url);
			if (json != null)
				break;
			url = getPushHomeUrlElb() + "getAROByUrl?id=" + aroId + "&password="+ Uri.encode(password) +"&device=Android&app=findar&version=810";
		}
		// Keep the password out of the log
		LogUtil.d("getAROByUrl:", url.replaceAll("password=[^&]*", "password=***"));
		return json;
	}

	public String getPushHomeUrl()
	{
		String url;
		url = mContext.getResources().getString(R.string.findar_url);
		return url;
	}
	
	public String getPushHomeUrlElb()
	{
		String url;
		url = mContext.getResources().getString(R.string.findar_url_elb);
		return url;
	}


}
