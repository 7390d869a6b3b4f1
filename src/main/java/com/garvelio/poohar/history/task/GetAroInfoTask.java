/*
 * Brings the locally stored AroInfo records up to date with a server and then refreshes a history
 * list. onPreExecute shows a progress bar and mask; doInBackground reads every record from AroDao,
 * sends their ids, update times and share flags to a checkARO request through JSONLoader, parses
 * the returned "aroInfo" array and writes the changes back through AroDao. onPostExecute hides the
 * progress, may re-query the list by the history filter, hands it to the fragment and runs
 * InitApp.deleteFiles. All four setters must be called before execute, because onPreExecute and
 * doInBackground use those fields directly.
 */
package com.garvelio.poohar.history.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.PushInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.history.ContentListFragment;
import com.garvelio.poohar.scan.InitApp;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.JSONLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAroInfoTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private ContentListFragment videoListFragment;
	private ProgressBar progressBar ;
	private View videoListMask ;
	private JSONLoader jsonLoader ;
	/**
	 * Filled in doInBackground and read in onPostExecute, where it may be replaced by a filtered
	 * query.
	 */
	private ArrayList<AroInfo> aroList;
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressBar.setVisibility(View.VISIBLE) ;
		videoListMask.setVisibility(View.VISIBLE) ;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// 向服务器中查询该手机ID下所有AROInfo的更新信息
		aroList = AroDao.getInstance(activity).queryAll() ;
		// Stays null when there are no records, the response is empty or parsing throws, so the
		// merge below is skipped.
		ArrayList<AroInfo> updateAroInfos = null ;
		if(aroList != null && !aroList.isEmpty()){
			StringBuffer aroIdSB = new StringBuffer() ;  // AroId
			StringBuffer updateTimeSB = new StringBuffer() ;  // 更新时间
			StringBuffer shareFlagSB = new StringBuffer() ;  // share 标志
			for(AroInfo aroInfo : aroList){
				aroIdSB.append(aroInfo.aroId).append(",");
				// Spaces in each update time become underscores, e.g. "a b" is sent as "a_b",
				// which keeps spaces out of the request URL.
				updateTimeSB.append(aroInfo.updateTime.replace(" ", "_")).append(",");
				shareFlagSB.append(aroInfo.isShare).append(",");
			}
			// Every builder ends with one trailing comma because the list is non-empty, e.g. ids 7
			// and 9 give "7,9," and then "7,9".
			aroIdSB.deleteCharAt(aroIdSB.length()-1) ;
			updateTimeSB.deleteCharAt(updateTimeSB.length()-1) ;
			shareFlagSB.deleteCharAt(shareFlagSB.length()-1) ;
			
			String aroIds = aroIdSB.toString() ;
			String updateTimes = updateTimeSB.toString() ;
			String shareFlags = shareFlagSB.toString() ;
			// The three strings are parallel: position k in each belongs to the same record.
			String shareJson = getUpdateAroJson(aroIds, updateTimes, shareFlags) ;
			if(!TextUtils.isEmpty(shareJson)){
				try {
					updateAroInfos = getUpdateAroInfoList(shareJson) ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		if(!(updateAroInfos == null) && !updateAroInfos.isEmpty()){
			// Records are matched by aroId with a nested scan, so every server entry with a
			// matching id is applied to the local record in turn.
			for(int i = 0 ; i < aroList.size() ; i ++){
				AroInfo oldAroInfo = aroList.get(i) ;
				for(int j = 0 ; j < updateAroInfos.size() ; j ++){
					AroInfo newAroInfo = updateAroInfos.get(j) ;
					if(TextUtils.equals(oldAroInfo.aroId, newAroInfo.aroId)){
						// 更新或筛选标志
						if(!TextUtils.isEmpty(newAroInfo.sendFlag) && !TextUtils.equals(oldAroInfo.sendFlag, newAroInfo.sendFlag)){
							oldAroInfo.sendFlag = newAroInfo.sendFlag ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.isPublic) && !TextUtils.equals(oldAroInfo.isPublic, newAroInfo.isPublic)){
							oldAroInfo.isPublic = newAroInfo.isPublic ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.isShare) && !TextUtils.equals(oldAroInfo.isShare, newAroInfo.isShare)){
							oldAroInfo.isShare = newAroInfo.isShare ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.pushCount) && !TextUtils.equals(oldAroInfo.pushCount, newAroInfo.pushCount)){
							oldAroInfo.pushCount = newAroInfo.pushCount ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.unreadPushCount) && !TextUtils.equals(oldAroInfo.unreadPushCount , newAroInfo.unreadPushCount)){
							oldAroInfo.unreadPushCount = newAroInfo.unreadPushCount ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.bownow) && !TextUtils.equals(oldAroInfo.bownow , newAroInfo.bownow)){
							oldAroInfo.bownow = newAroInfo.bownow ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.gps) && !TextUtils.equals(oldAroInfo.gps , newAroInfo.gps)){
							oldAroInfo.gps = newAroInfo.gps ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						if(!TextUtils.isEmpty(newAroInfo.stanlly) && !TextUtils.equals(oldAroInfo.stanlly , newAroInfo.stanlly)){
							oldAroInfo.stanlly = newAroInfo.stanlly ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						// 更新AROInfo
						if(TextUtils.equals(newAroInfo.isDelete, "1")){ // 删除（服务器端）
							oldAroInfo.isShare = "0" ;
							oldAroInfo.isPublic = "0" ;
							oldAroInfo.stanlly = "0" ;
							oldAroInfo.isDelete = newAroInfo.isDelete ;
							SettingInfo mySettingInfo = new SettingInfo(activity);
							// The download URL and image names are cleared only when the stored
							// database setting equals the simplified Chinese language code.
							if(TextUtils.equals(mySettingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())){ // 中国国内接口
								oldAroInfo.aroURL = "" ;
								oldAroInfo.imageNames = "" ;
							}
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						else if(TextUtils.equals(newAroInfo.isDelete, "3")){ // 从推送中删除（服务器端）
							oldAroInfo.isShare = "0" ;
							oldAroInfo.isPublic = "0" ;
							oldAroInfo.stanlly = "0" ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						else if((!TextUtils.isEmpty(newAroInfo.aroType) && !TextUtils.equals(oldAroInfo.aroType, newAroInfo.aroType))){ // AROType is changed .
							oldAroInfo.isShare = "0" ;
							oldAroInfo.isPublic = "0" ;
							oldAroInfo.stanlly = "0" ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						else if(TextUtils.isEmpty(newAroInfo.aroType)){ // newAroInfo 中oldAroInfo 中share的变化
							oldAroInfo.isShare = newAroInfo.isShare ;
							AroDao.getInstance(activity).update(oldAroInfo) ;
						}
						else{ // 更新
							if(!TextUtils.equals(newAroInfo.isSaveHistory, oldAroInfo.isSaveHistory)){
								oldAroInfo.isSaveHistory = newAroInfo.isSaveHistory ;
								AroDao.getInstance(activity).update(oldAroInfo) ;
							}
							// The server entry never sets markerId or lastPlayTime, so they are
							// carried over from the local record before it is overwritten.
							newAroInfo.markerId = oldAroInfo.markerId ;
							// Runs before the update while oldAroInfo still holds the previous
							// thumbnail URL.
							deleteThumbnailIfChanged(oldAroInfo, newAroInfo);
							newAroInfo.lastPlayTime = oldAroInfo.lastPlayTime ;
							AroDao.getInstance(activity).update(newAroInfo) ;
							aroList.set(i, newAroInfo) ;
							// A history flag of "0" also removes the record's folder from disk.
							if(TextUtils.equals(newAroInfo.isSaveHistory, "0")){
								FileUtil.deleteFold(AppFileUtil.getAroFoldPath(newAroInfo.aroId));
							}
							
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 删除更改前的文件
	 * @param videoInfo
	 * @param updateAroInfo
	 */
	private void deleteThumbnailIfChanged(AroInfo videoInfo, AroInfo updateAroInfo) {
		String oldThumbnailPath = AppFileUtil.getThumnailPath(videoInfo.aroId, videoInfo.thumbnailURL);
		String newThumbnailPath = AppFileUtil.getThumnailPath(videoInfo.aroId, updateAroInfo.thumbnailURL);
		if(!TextUtils.equals(oldThumbnailPath, newThumbnailPath)){  // 说明此文件已更新
			if(FileUtil.isExists(oldThumbnailPath)){
				FileUtil.deleteFile(oldThumbnailPath);
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressBar.setVisibility(View.GONE) ;
		videoListMask.setVisibility(View.GONE) ;
		PushInfo pushInfo = new PushInfo(activity) ;
		// With a filter matching neither constant, aroList keeps the merged list built in
		// doInBackground.
		if(TextUtils.equals(pushInfo.getHistoryFilter(), AppConstants.HISTORY_REMAIN)){
			aroList = AroDao.getInstance(activity).queryHistoryIsSave() ;
		}
		else if(TextUtils.equals(pushInfo.getHistoryFilter(), AppConstants.HISTORY_NOT_REMAIN)){
			aroList = AroDao.getInstance(activity).queryHistoryNotSave() ;
		}
		videoListFragment.UpdateAroInfo(aroList);
		InitApp initApp = new InitApp() ;
		initApp.setActivity(activity) ;
		initApp.deleteFiles() ;
	}
	
	/**
	 * Throws JSONException when "aroInfo" is missing or isn't array text; optString gives "" for
	 * any absent key, so missing fields become empty strings.
	 */
	private ArrayList<AroInfo> getUpdateAroInfoList(String shareJson) throws JSONException{
		JSONObject myJSON = new JSONObject(shareJson) ;
		// getString coerces the value to text, so the field may hold either an array or a string
		// containing one.
		String strAroInfos = myJSON.getString("aroInfo") ;
		JSONArray aryAroInfo = new JSONArray(strAroInfos) ;
		int aroInfo_length = aryAroInfo.length() ;
		ArrayList<AroInfo> aroShareInfoList = new ArrayList<AroInfo>() ;
		for(int i = 0; i < aroInfo_length ; i ++){
			JSONObject jsonObj = aryAroInfo.getJSONObject(i) ;
			// 每一个AROInfoShare得一个
			AroInfo aroInfo = new AroInfo() ;
			aroInfo.aroId = jsonObj.optString("aroId")  ;
			aroInfo.pushCount = jsonObj.optString("pushCount")  ;
			aroInfo.unreadPushCount = jsonObj.optString("unReadPushCount")  ;
			aroInfo.sendFlag = jsonObj.optString("sendFlag")  ;
			aroInfo.isDelete = jsonObj.optString("deleteFlag")  ;
			aroInfo.isShare = jsonObj.optString("share")  ;
			aroInfo.isPublic = jsonObj.optString("isPublic") ;
			aroInfo.bownow = jsonObj.optString("bownow") ;
			aroInfo.gps = jsonObj.optString("gps") ;
			aroInfo.stanlly = jsonObj.optString("stanlly") ;
			// An entry without aroName carries only status fields, leaving aroType empty for the
			// merge.
			if(TextUtils.equals(jsonObj.optString("aroName")  ,"")){
				aroShareInfoList.add(aroInfo) ;
				continue ;
			}
			
			aroInfo.aroName = jsonObj.optString("aroName")  ;
			String aroType = jsonObj.optString("aroType")  ;
			// Example: aroType "0" is stored as "100"; every other value passes unchanged.
			if(TextUtils.equals(aroType, "0")){
				aroType = "100" ;
			}
			aroInfo.aroType = aroType ;
			aroInfo.aroURL = jsonObj.optString("aroUrl")  ;
			aroInfo.thumbnailURL = jsonObj.optString("thumbnailURL")  ;
			aroInfo.duration = jsonObj.optString("duration")  ;
			aroInfo.linkAddress = jsonObj.optString("linkAddress")  ;
			aroInfo.linkMessage = jsonObj.optString("linkMessage")  ;
			aroInfo.snsMessage = jsonObj.optString("snsMessage")  ;
			aroInfo.comment = jsonObj.optString("comment")  ;
			aroInfo.updateTime = jsonObj.optString("updateTime")  ;
			aroInfo.isSaveHistory = jsonObj.optString("history") ;
			aroInfo.displayText = jsonObj.optString("displayText") ;
			aroInfo.openLinkMode = jsonObj.optString("link_open") ;
			aroInfo.album = jsonObj.optString("album") ;
			aroInfo.sendTime = jsonObj.optString("sendTime") ;
			aroInfo.songName = jsonObj.optString("songName") ;
			aroInfo.artist = jsonObj.optString("artist") ;
			aroInfo.imageNames = jsonObj.optString("aro_names") ;
			aroShareInfoList.add(aroInfo) ;
		}
		return aroShareInfoList ;
	}
	/**
	 * Builds a GET URL on the push home URL with the parallel comma lists and device id, and keeps
	 * the loader in a field so onCancelled can cancel it; the caller checks for an empty result.
	 */
	private String getUpdateAroJson(String aroIds, String updateTimes, String shareFlags) {
		PushInfo myPushInfo = new PushInfo(activity) ;
		String deviceId = myPushInfo.getDeviceID() ;
		String strUrl = new StringBuilder().append(myPushInfo.getPushHomeUrl())
				.append("checkARO")
				.append("?accessKey=").append("YOUR_ACCESS_KEY")
				.append("&check_aro_id=").append(aroIds)
				.append("&update_time=").append(updateTimes)
				.append("&share=").append(shareFlags)
				.append("&deviceId=").append(deviceId)
				.append("&app=").append("ar2")
				.append("&version=").append("802").toString() ;
		
		jsonLoader = new JSONLoader() ;
		return jsonLoader.getJasonString(strUrl) ;
	}
	/**
	 * Cancels the pending JSON request
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
		// jsonLoader is still null until the request starts, so cancelling earlier only cancels
		// the task.
		if(jsonLoader != null){
			jsonLoader.cancel() ;
		}
	}
	
	//----------------------------以下为setter------------------------------//
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setVideoListFragment(ContentListFragment videoListFragment) {
		this.videoListFragment = videoListFragment;
	}

	public void setProgressBar(ProgressBar videoListProgress) {
		this.progressBar = videoListProgress;
	}

	public void setVideoListMask(View videoListMask) {
		this.videoListMask = videoListMask;
	}

	
	
}
