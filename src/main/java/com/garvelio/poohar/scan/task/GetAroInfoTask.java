/*
 * Fetches the JSON description of a scanned marker's content from the server, checks it, and for
 * some content types records it locally before reporting back to ScanActivity. doInBackground
 * stores a numeric code on each failure path (14 for bad or missing data, 15 for cancelled, 16 for
 * activity paused). onPostExecute turns that code into a dialog, an exit from scanned mode or a
 * restart of scanning; on success it passes the parsed AroInfo to getAroInfoSucceed. The
 * TaskManager and dialog session come from the activity at construction, and aroId, markerId and
 * targetId must be set before executeAction.
 */
package com.garvelio.poohar.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ScanDialogSession;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.scan.json.AroJson;
import com.garvelio.poohar.service.AroService;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.JSONLoader;
import com.garvelio.poohar.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController{
	/**
	 * Number of entries deleteIfExceedLimit keeps; entries at this index and beyond, in queryAll's
	 * order, are purged.
	 */
	private static final int DEF_MAX_COUNT = 100;

	public String aroId;
	public String targetId;
	public String markerId;
	public String metaData;
	
	public ScanActivity activity;
	
	private TaskManager taskManager;
	private ScanDialogSession scanDialogSession;
	private AroInfo aroInfo;
	private String aroJson;
	private UserInfo userInfo;
	private JSONLoader jsonLoader;
	
	private boolean isCancel;
	/**
	 * Failure code read by onPostExecute; it only matters when doInBackground returns false.
	 */
	private int status;
	
	public GetAroInfoTask(ScanActivity activity) {
		this.activity = activity;
		taskManager = this.activity.taskManager;
		scanDialogSession = this.activity.scanDialogSession;
		userInfo = new UserInfo(this.activity);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		taskManager.started();
		userInfo.sendUserInfo(aroId,markerId);
		// Checked before the network fetch so a paused activity skips the request; code 16 makes
		// onPostExecute leave scanned mode.
		if (activity.isOnPause) {
			status = 16;
			return false;
		}
		aroJson = getAroJson(aroId, markerId,targetId);
		if (TextUtils.isEmpty(aroJson)) {
			status = 14;
			return false;
		}
		
		aroInfo = AroJson.getAroInfo(aroJson);
 			
		if (aroInfo == null ) {
			status = 14;
			return false;
		} 
		// Accepted types only; any other aroType, null included, is reported as code 14.
		if (TextUtils.equals(aroInfo.aroType, "100") || TextUtils.equals(aroInfo.aroType, "4") 
				|| TextUtils.equals(aroInfo.aroType, "6" ) 
				|| TextUtils.equals(aroInfo.aroType, "5") 
				|| TextUtils.equals(aroInfo.aroType, "1")
				|| TextUtils.equals(aroInfo.aroType, "9")) {
		} else {
			status = 14;
			return false;
		}
		// Types "100", "4", "6" and "5" must carry a non-empty aroURL, while "1" and "9" may have
		// none.
		if (	(TextUtils.equals(aroInfo.aroType, "100") || TextUtils.equals(aroInfo.aroType, "4") 
				|| TextUtils.equals(aroInfo.aroType, "6" ) 
				|| TextUtils.equals(aroInfo.aroType, "5")
				|| TextUtils.equals(aroInfo.aroType, "ARO_LINK")) && TextUtils.isEmpty(aroInfo.aroURL)) {
			status = 14;
			return false;
		}
		
		aroInfo.markerId = markerId;
		// Only these types are saved at once: stamped with the current time, stored, recorded as a
		// device request, then the history is trimmed and leftover files are cleaned.
		if (TextUtils.equals(aroInfo.aroType, "5") || TextUtils.equals(aroInfo.aroType, "1") || TextUtils.equals(aroInfo.aroType, "9")) {
			aroInfo.lastPlayTime = TimeUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss");
			
			AroService.getInstance(activity).addAroInfo(aroInfo);
			
			PushInfo pushInfo = new PushInfo(activity);
			pushInfo.saveDeviceAroRequset(aroInfo);
			
			deleteIfExceedLimit();
			InitApp initApp = new InitApp();
			initApp.setActivity(activity);
			initApp.deleteFiles();
		}
	
		// Checked again after the slow work, so a cancel or pause during it still takes precedence
		// over success.
		if (isCancel) {
			status = 15;
			return false;
		}
		if (activity.isOnPause) {
			status = 16;
			return false;
		}
		
		return true;
	}
	/**
	 * Trims stored history to DEF_MAX_COUNT entries. With 105 entries, indices 0 to 99 stay and
	 * 100 to 104 are removed from the database and from push requests. Their thumbnail and folder
	 * are then deleted, except for any removed entry whose aroName matches a kept entry, whose
	 * files are left alone.
	 */
	private void deleteIfExceedLimit() {
		ArrayList<AroInfo> list = AroDao.getInstance(activity).queryAll();
		List<AroInfo> delList = null;
		List<AroInfo> saveList = null;
		
		int maxCount = DEF_MAX_COUNT;
		int deleteStartIndex = 0;
		int listSize = list.size();
		if (listSize > maxCount) {
			deleteStartIndex = maxCount;
			saveList = list.subList(0, maxCount);
			// Copied into a new list because items are removed from it below, while saveList
			// remains a view of the queried list.
			delList = new ArrayList<AroInfo>(list.subList(deleteStartIndex, listSize));
		} else {
			delList = null;
		}
		
		// With 100 or fewer entries nothing is deleted.
		if ( listSize > maxCount ) {
			AroDao.getInstance(activity).delete(delList);
			PushInfo pushInfo = new PushInfo(activity);
			pushInfo.deleteAroRequest(delList);
			
			// keep the files of deleted entries whose name is still used by a kept entry
			Iterator<AroInfo> iterator = delList.iterator();
			while (iterator.hasNext()) {
				AroInfo deletedInfo = iterator.next();
				for (AroInfo keptInfo : saveList) {
					if (TextUtils.equals(deletedInfo.aroName, keptInfo.aroName)) {
						iterator.remove();
						break;
					}
				}
			}
			if (delList != null) {
				List<String> filePaths = new ArrayList<String>();
				for (AroInfo aroInfo : delList) {
					String filePath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
					filePaths.add(filePath);
					String foldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
					filePaths.add(foldPath);
				}
				FileUtil.deleteFiles(filePaths);
			}
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		// completed is reported whether or not the task was cancelled, so it always pairs with
		// started.
		taskManager.completed();
		if (!isCancel) {
			if (result) {
				activity.getAroInfoSucceed(aroInfo);
			} else {
				switch (status) {
	            case 16:
	            	activity.exitScanedMode();
	                break;
	            case 14:
	                scanDialogSession.showDialog(status);
	                break;
	            case 15:
	            	// After a cancel only state 4 is handled: scanned mode is left, and scanning
	            	// restarts unless the activity has paused meanwhile.
	            	if (activity.state == 4) {
						activity.exitScanedMode();
						if (!activity.isOnPause) {
							activity.enterScanMode();
						}
					}
	            	break;
	            case 24:
	            	scanDialogSession.showDialog(status);
				default:
					break;
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void executeAction() {
		this.execute();
	}
	@Override
	public void cancel() {
		isCancel = true;
		if (jsonLoader != null) {
			jsonLoader.cancel();
		}
		// Calls the onCancelled callback directly instead of AsyncTask.cancel, so doInBackground
		// runs on to its next isCancel check and onPostExecute still runs.
		onCancelled();
	}
	
	/**
	 * Requests the content JSON up to three times. The first try uses the push home URL, and after
	 * each null response the URL switches to the alternate ELB host with the same query, which
	 * carries the user's sex, birth and device id. Returns null after three failures or if
	 * cancelled before a try.
	 */
	private String getAroJson(String aroId, String markerId, String targetId) {
		PushInfo pushInfo = new PushInfo(activity);
		String deviceId = pushInfo.getDeviceID();
		
		String url = new StringBuilder().append(pushInfo.getPushHomeUrl()).append("getARO?accessKey=YOUR_ACCESS_KEY&aroId=")
				.append(aroId).append("&markerId=").append(markerId)
				.append("&targetId=").append(targetId)
				.append("&location=&device=android")
				.append("&sex=").append(userInfo.sex)
				.append("&age=").append(userInfo.birth)
				.append("&deviceId=").append(deviceId)
				.append("&app=ar2&").append("version=802").toString();
		
		int MAX_COUNT_GETTING_JSON = 3;
		String strJson = null;
		for (int i = 0; i < MAX_COUNT_GETTING_JSON; i++) {
			if (isCancel) {
				break;
			}
			
			// Stored in the field so cancel can abort this request.
			jsonLoader = new JSONLoader();
			strJson = jsonLoader.getJasonString(url);
			if (strJson != null) {
				break;
			} else {
				url = new StringBuilder().append(pushInfo.getPushHomeUrlElb()).append("getARO?accessKey=YOUR_ACCESS_KEY&aroId=")
						.append(aroId).append("&markerId=").append(markerId)
						.append("&targetId=").append(targetId)
						.append("&location=&device=android")
						.append("&sex=").append(userInfo.sex)
						.append("&age=").append(userInfo.birth)
						.append("&deviceId=").append(deviceId)
						.append("&app=ar2&").append("version=802").toString();
			}
		}
		return strJson;
	}
}
