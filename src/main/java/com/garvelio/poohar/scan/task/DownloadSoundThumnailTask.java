/*
 * Downloads the thumbnail image of one AroInfo on a background thread into that entry's folder,
 * creating the folder first if needed, then decodes it and shows it in a SoundLayout. Callers fill
 * the public fields before executeAction. The TaskManager is told when work starts and again when
 * it completes. cancel stops the active download and stops the result from being shown.
 */
package com.garvelio.poohar.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.scan.ui.SoundLayout;
import com.garvelio.poohar.util.FileDownloader;
import com.garvelio.poohar.util.FileUtil;

public class DownloadSoundThumnailTask extends AsyncTask<Void, Integer, Bitmap> implements ITaskController{
	public SoundLayout soundLayout;
	public AroInfo aroInfo;
	public TaskManager taskManager;
	public Context context;
	
	private FileDownloader fileDownloader;
	private boolean isCancel;
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		taskManager.started();
		String foldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
		if (!FileUtil.isExists(foldPath) ) {
			FileUtil.createFold(foldPath);
		}
		FileDownloader downloader = new FileDownloader(context);
		// Kept in a field so cancel can stop this same download.
		fileDownloader = downloader;
		String path = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
		downloader.download(aroInfo.thumbnailURL, path);
		
		// Decoding returns null if the download left no readable image, and onPostExecute then
		// shows nothing.
		return BitmapFactory.decodeFile(path);
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// completed is reported even after a cancel or a failed decode, so each started call is
		// matched.
		taskManager.completed();
		if (!isCancel && result != null) {
			soundLayout.showThumnail(result);
		}
	}
		
	@Override
	public void cancel() {
		isCancel = true;
		if (fileDownloader != null) {
			fileDownloader.cancel();
			fileDownloader = null;
		}
	}
		
	@Override
	public void executeAction() {
		this.execute();
		
	}
}
