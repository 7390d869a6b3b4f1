/*
 * Loads every image listed for one history entry, shows the first one and writes them to local
 * storage for the detail screen. The caller sets the activity, the entry and the cover layout, and
 * optionally the image view, before execute, because onPreExecute uses the cover at once. On the
 * background thread each comma-separated name is resolved against the folder of the entry URL.
 * Each image is read from a local copy when the database setting is Chinese and the copy exists,
 * or downloaded otherwise, and then scaled to the screen. On the UI thread the result list, kept
 * in name order, is saved and the activity is told of success or failure.
 */
package com.garvelio.poohar.history.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.history.detail.PluralImageHistoryDetailActivity;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DownloadHistoryPluralImageTask extends AsyncTask<Void, Integer, ArrayList<Bitmap>> {

	private PluralImageHistoryDetailActivity activity;
	/**
	 * Shared with onCancelled, which disconnects it from the UI thread to break off a download in
	 * progress.
	 */
	private HttpURLConnection connection;
	private List<String> imageNames;
	/**
	 * Set in onCancelled so that onPostExecute leaves the screen untouched after a cancellation.
	 */
	private boolean isCancel;
	private String baseUrl;
	private AroInfo aroInfo;
	private ImageView imagView;
	private RelativeLayout coverLayout;

	public void setActivity(PluralImageHistoryDetailActivity activity) {
		this.activity = activity;
	}

	public void setAroInfo(AroInfo aroInfo) {
		this.aroInfo = aroInfo;
	}

	public void setDisplayIV(ImageView displayIV) {
		this.imagView = displayIV;
	}
	
	public void setCoverLayout(RelativeLayout coverLayout) {
		this.coverLayout = coverLayout;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		coverLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(Void... params) {
		URL url;
		InputStream inputStream = null;
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		SettingInfo settingInfo = new SettingInfo(activity);
		try {
			imageNames = Arrays.asList(aroInfo.imageNames.split(","));
			// Keeps everything up to and including the last slash, so "a/b/entry.aro" gives
			// "a/b/". With no slash, lastIndexOf gives -1 and the base becomes empty.
			baseUrl = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf("/") + 1);
			int imagesCount = imageNames.size();
			for(int i = 0; i < imagesCount; i++) {
				String fileUrl = baseUrl + imageNames.get(i);
				
				// use the locally cached image when present
				if(TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())){
					String aroPath = AppFileUtil.getAroPath(aroInfo.aroId,fileUrl);
					if(FileUtil.isExists(aroPath)){
						Bitmap bitmap = BitmapFactory.decodeFile(aroPath);
						if (bitmap == null) {
							// One unreadable image fails the whole task, because onPostExecute
							// pairs the bitmaps with the names by index.
							return null;
						}
						Bitmap scaleBitmap = getScaleBitmap(bitmap);
						bitmaps.add(scaleBitmap);
						continue;
					}
				}
				url = new URL(fileUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				//存管
				if (!StorageUtil.isSDCardEnough(50 * 1024 * 1024 + connection.getContentLength())) {
					return null;
				}
				
				// Checked before the stream is opened, so a cancelled task returns without reading
				// the body.
				if (isCancelled()) {
					return null;
				}
				inputStream = connection.getInputStream();
				
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap == null) {
					return null;
				}
				Bitmap scaleBitmap = getScaleBitmap(bitmap);
				bitmaps.add(scaleBitmap);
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
		// Cached and downloaded images are added in name order, so index i matches
		// imageNames.get(i).
		return bitmaps;
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
		if (isCancel) {
			return;
		}
		coverLayout.setVisibility(View.GONE);
		if (bitmaps != null) {
			if(imagView != null) {
				imagView.setImageBitmap(bitmaps.get(0));
				imagView.setVisibility(View.VISIBLE);
			}
			String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
			if(!FileUtil.isExists(aroFoldPath)){
				FileUtil.createFold(aroFoldPath);
			}
			SettingInfo  settingInfo = new SettingInfo(activity);
			int imagesCount = imageNames.size();
			for(int i = 0; i < imagesCount; i++) {
				// Images that were read from a local copy are not written again. The rest are
				// saved as JPEG at the path built from the entry id and their URL.
				if(TextUtils.equals(settingInfo.getDataBase(), Locale.SIMPLIFIED_CHINESE.getLanguage())){
					String aroPath = AppFileUtil.getAroPath(aroInfo.aroId,baseUrl + imageNames.get(i));
					if(FileUtil.isExists(aroPath)){
						continue;
					}
				}
				String filePath = AppFileUtil.getAroPath(aroInfo.aroId,baseUrl + imageNames.get(i));
				FileUtil.createFile(filePath);
				BitmapUtil.saveJpegImage(filePath, bitmaps.get(i));
			}
			// Reported once every file is written, so the screen can show images 2..n from them.
			if(imagView != null) {
				activity.downLoadImageSucceed();
			}
		} else {
			// Reached for any null result, whether from an unreadable image, low space or a URL or
			// IO error.
			activity.downLoadImageFail();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		isCancel = true;
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	public Bitmap getScaleBitmap(Bitmap bitmap) {
		int	deviceScreenWidth = DeviceUtil.getScreenWidth(activity);
		int	deviceScreenHeight = DeviceUtil.getScreenHeight(activity);
		// Scales when either side exceeds the screen. The original is freed once the scaled copy
		// exists, so callers must use only the returned bitmap.
		if (bitmap.getWidth() > deviceScreenWidth || bitmap.getHeight() > deviceScreenHeight) {
			Bitmap newBitmap = BitmapUtil.getScaledBitmapByScreen(bitmap, deviceScreenWidth,
					deviceScreenHeight);
			BitmapUtil.free(bitmap);
			bitmap = newBitmap;
		}
		return bitmap;
	}

}
