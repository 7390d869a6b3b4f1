/*
 * Prepares a video that is already on disk for playback on an OpenGL texture, then puts the scan
 * activity into content mode. The constructor sets only the activity, so the caller must assign
 * taskManager, aroInfo, videoPlayerHelper, scanDialogSession and videoPlaybackTextureID before
 * executeAction. Each failure after the file is found deletes the video file, and a failure that
 * follows a successful load also unloads the player.
 */
package com.garvelio.poohar.scan.task;

import android.os.AsyncTask;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.scan.ScanDialogSession;
import com.garvelio.poohar.scan.VideoPlayerHelper;
import com.garvelio.poohar.scan.download.mgr.TaskManager;
import com.garvelio.poohar.util.FileUtil;

public class LoadVideoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController{
	private ScanActivity activity;
	public TaskManager taskManager;
	public AroInfo aroInfo;
	public VideoPlayerHelper videoPlayerHelper;
	public ScanDialogSession scanDialogSession;
	public int videoPlaybackTextureID;
	private boolean isCancel;

	public LoadVideoTask(ScanActivity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean doInBackground(Void... params) {
		taskManager.started();
		String videoFilePath = AppFileUtil.getAroPath(aroInfo.aroId,
				aroInfo.aroURL);
		if (!FileUtil.isExists(videoFilePath)) {
			return false;
		}

		// The surface texture is set up on the given texture ID before any earlier video is
		// unloaded and the new file is loaded onto it.
		boolean result = videoPlayerHelper
				.setupSurfaceTexture(videoPlaybackTextureID);
		if (!result) {
			FileUtil.deleteFile(videoFilePath);
			return false;
		}

		if (videoPlayerHelper != null) {
			videoPlayerHelper.unload();
		}
		// request playback on the texture
		boolean requestPlayOnTexture = true;
		boolean status = videoPlayerHelper.load(videoFilePath,
				requestPlayOnTexture, 0);
		if (!status) {
			FileUtil.deleteFile(videoFilePath);
			return false;
		}
		// A pause of the activity while loading counts as failure, so no content mode starts on a
		// paused screen.
		if (activity.isOnPause) {
			videoPlayerHelper.unload();
			FileUtil.deleteFile(videoFilePath);
			return false;
		}
		if (isCancel) {
			videoPlayerHelper.unload();
			FileUtil.deleteFile(videoFilePath);
			return false;
		}
		return true;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		taskManager.completed();
		if (result) {
			activity.enterContentMode();

		} else {
			// The error dialog is shown only for real failures, not when the activity is paused or
			// the task was cancelled.
			if (!activity.isOnPause && !isCancel) {
				scanDialogSession.showDialog(25);
			}

		}
	}

	@Override
	public void executeAction() {
		execute();
	}

	@Override
	public void cancel() {
		isCancel=true;
		onCancelled();
	}

}
