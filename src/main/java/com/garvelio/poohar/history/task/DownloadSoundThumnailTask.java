/*
 * Downloads the thumbnail of one entry, saves it as a JPEG file and shows it in an image view.
 * setAroInfo must be called before execute. displayIV is a public field and may be left null, in
 * which case the file is only saved. The image is fetched and written on the background thread,
 * and onPostExecute shows it scaled to fit unless the task was cancelled.
 */
package com.garvelio.poohar.history.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadSoundThumnailTask extends AsyncTask<Void, Integer, Bitmap> {

    private HttpURLConnection connection;
    private AroInfo aroInfo;
    private boolean isCancel;
    public ImageView displayIV;
    
    public void setAroInfo(AroInfo aroInfo) {
	this.aroInfo = aroInfo;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
	URL url;
	InputStream inputStream = null;
	Bitmap bitmap = null;
	try {
	    url = new URL(aroInfo.thumbnailURL);
	    connection = (HttpURLConnection) url.openConnection();
	    connection.setDoInput(true);
	    inputStream = connection.getInputStream();
	    bitmap = BitmapFactory.decodeStream(inputStream);
	    if (bitmap != null) {
		// The id gets a "_T" suffix, so the thumbnail path is built from a different id than the
		// entry's own images.
		String filePath = AppFileUtil.getAroPath((aroInfo.aroId + "_T"),aroInfo.thumbnailURL);
		FileUtil.createFile(filePath);
		BitmapUtil.saveJpegImage(filePath, bitmap);
	    } 
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	    return null;
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	} finally {
	    if (connection != null) {
		connection.disconnect();
		connection = null;
	    }
	    if (inputStream != null) {
		try {
		    inputStream.close();
		} catch (IOException e) {

		}
	    }

	}
	// Null when decoding failed or a URL or IO error occurred; onPostExecute then leaves the view
	// unchanged.
	return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
	if (isCancel)
	    return;
	if (result != null && displayIV != null) {
	    displayIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    displayIV.setImageBitmap(result);
	}
    }

    @Override
    protected void onCancelled() {
	super.onCancelled();
	// Lets onPostExecute skip the view, and disconnecting here breaks off a download still in
	// progress.
	isCancel = true;
	if (connection != null) {
	    connection.disconnect();
	    connection = null;
	}
    }

}
