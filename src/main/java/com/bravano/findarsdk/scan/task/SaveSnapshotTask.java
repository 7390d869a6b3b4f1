/*
 * Turns a screenshot held in a temporary file into a rotated JPEG in the snapshot folder on a
 * background thread, then reports the saved path to a TakePhotoCallback or shows a toast. Decoding
 * is retried until the temporary file yields a bitmap, and only then is it rotated, saved and
 * passed to FileUtil.notifyDCIM.
 */
package com.bravano.findarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravano.findarsdk.constants.FARSDK;
import com.bravano.findarsdk.scan.task.callback.TakePhotoCallback;
import com.bravano.findarsdk.util.BitmapUtil;
import com.bravano.findarsdk.util.FileUtil;

import java.io.File;

public class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean>
{
	private Context context;

	private String tempFilePath;
	private String snapshotFilePath;
	private String snapshotFileName;
	private float screenshotDegree;

	private TakePhotoCallback callback;

	public SaveSnapshotTask(Context context, String tempFilePath, String snapshotFileName,
			float screenshotDegree, TakePhotoCallback callback)
	{
		this.context = context;
		this.tempFilePath = tempFilePath;
		this.snapshotFileName = snapshotFileName;
		this.screenshotDegree = screenshotDegree;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		Bitmap sourceBitmap = null;
		// Makes up to 51 decode attempts 100 ms apart, about five seconds, until the temporary
		// file decodes.
		for(int i = 0; i <= 50; i++)
		{
			sourceBitmap = BitmapFactory.decodeFile(tempFilePath);
			if(sourceBitmap != null)
				break;

			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if(sourceBitmap == null)
			return false;

		// The rotation is derived from screenshotDegree by BitmapUtil.getRotatedDegree.
		int rotateDegree = BitmapUtil.getRotatedDegree(screenshotDegree);

		Bitmap goalBitmap = BitmapUtil.rotateBitmap(sourceBitmap, rotateDegree);
		// Each bitmap is freed as soon as the next step no longer needs it, so at most two are
		// held at once.
		BitmapUtil.free(sourceBitmap);

		snapshotFilePath = FARSDK.getSnapshotPath() + File.separator + snapshotFileName;
		BitmapUtil.saveJpegImage(snapshotFilePath, goalBitmap);
		BitmapUtil.free(goalBitmap);
		FileUtil.notifyDCIM(context, snapshotFilePath, true);

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		// A failure reaches the user only as a toast; the callback is not called.
		if(result)
			callback.onSuccess(snapshotFilePath);
		else
			Toast.makeText(context, "save failed", Toast.LENGTH_SHORT).show();
	}
}
