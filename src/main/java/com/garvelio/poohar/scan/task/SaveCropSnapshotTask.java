/*
 * Crops a centred region out of a saved snapshot and writes it as a JPEG named "T_IMG" plus the
 * shutter time in the snapshot folder. The four setters must be called before execute, because
 * doInBackground reads the fields directly. The crop is as wide as the portrait screen, and its
 * height is that width divided by the device's crop rate.
 */
package com.garvelio.poohar.scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garvelio.poohar.common.AppBitmapUtil;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.util.BitmapUtil;

public class SaveCropSnapshotTask extends AsyncTask<Void, Void, Boolean> {
	private String shutterTime;
	private String snapshotFilePath;
	private boolean isTablet;
	private int portraitScreenWidth;

	public SaveCropSnapshotTask() {

	}

	public void setShutterTime(String shutterTime) {
		this.shutterTime = shutterTime;
	}

	public void setSnapshotFilePath(String snapshotFilePath) {
		this.snapshotFilePath = snapshotFilePath;
	}

	public void setPortraitScreenWidth(int portraitScreenWidth) {
		this.portraitScreenWidth = portraitScreenWidth;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	protected Boolean doInBackground(Void... params) {
		String cropImageFileName = "T_IMG" + shutterTime + ".jpg";
		String cropImagePath = AppConstants.SNAPSHOT_DIR + "/"+ cropImageFileName;

		float cropRate = AppBitmapUtil.getCropRate(isTablet);

		// For a width of 1080 and a crop rate of 0.75, the crop is 1080 by 1440; on a 1440 by 2560
		// source it starts at x = 720 - 540 = 180 and y = 1280 - 720 = 560.
		float cropImageWidth = portraitScreenWidth;
		float cropImageHeight = portraitScreenWidth / cropRate;

		Bitmap srcBitmap = BitmapFactory.decodeFile(snapshotFilePath);
		float x = srcBitmap.getWidth() / 2 - cropImageWidth / 2;
		float y = srcBitmap.getHeight() / 2 - cropImageHeight / 2;
		Bitmap cropBitmap = Bitmap.createBitmap(srcBitmap, (int) x, (int) y,
				(int) cropImageWidth, (int) cropImageHeight);

		BitmapUtil.saveJpegImage(cropImagePath, cropBitmap);
		BitmapUtil.free(cropBitmap);
		// The result is true whenever the code gets this far; the value of saveJpegImage is not
		// checked.
		return true;

	}

}
