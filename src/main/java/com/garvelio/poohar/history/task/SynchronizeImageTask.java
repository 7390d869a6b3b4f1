/*
 * Reconciles snapshot records with the image files on disk. For each snapshot, a missing full
 * image queues its thumbnail path and record for deletion, while a missing thumbnail alone is
 * rebuilt by a centered crop of the full image. Files and database records are deleted in the
 * background, and the shared list and adapter are changed on the UI thread in onPostExecute.
 * setActivity must be called before execute, since onPreExecute reads the application from it.
 */
package com.garvelio.poohar.history.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppBitmapUtil;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.history.ImageListAdapter;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.DeviceUtil;
import com.garvelio.poohar.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class SynchronizeImageTask extends AsyncTask<Void, Void, Boolean>{

	private Activity activity ;
	private ArrayList<Snapshot> snapshotList ;
	private ImageListAdapter imageListAdapter ;
	private AppApplication application ;
	/**
	 * Set only when something was deleted, so onPostExecute reads it only when the result is true.
	 */
	private List<Snapshot> removedSnapshotList ;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		application = (AppApplication) activity.getApplication() ;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<Snapshot> deleteSnapshotList = new ArrayList<Snapshot>() ;
		List<String> deleteFileList = new ArrayList<String>() ;
		for(Snapshot snapshot : snapshotList){
			String snapshotName = snapshot.fileName ;
			// Both paths derive from the file name, so the record alone decides which files are
			// checked.
			String imageFilePath = AppFileUtil.getSnapshotPath(snapshotName) ;
			String thumnailFilePath = AppFileUtil.getSnapshotThumnailPath(snapshotName) ;
			if(!FileUtil.isExists(imageFilePath)){
				deleteSnapshotList.add(snapshot) ;
				deleteFileList.add(thumnailFilePath) ;
			}
			else{
				if(!FileUtil.isExists(thumnailFilePath)){  // 缩略图不存在，重新建立缩略图
					createSnapshotThumnail(imageFilePath, thumnailFilePath) ;
				}
			}
		}
		if(!deleteSnapshotList.isEmpty()){
			FileUtil.deleteFiles(deleteFileList) ;  // 删除文件
			SnapshotDao.getInstance(activity).delete(deleteSnapshotList) ;  // 删除数据库记录
			// The shared list is changed on the UI thread in onPostExecute, just before
			// notifyDataSetChanged runs.
			removedSnapshotList = deleteSnapshotList ;
			return true ;
		}
		return false ;
	}
	
	/**
	 * 根据照片证书文件建立缩略图
	 * @param imageFilePath
	 * @param thumnailFilePath
	 */
	private void createSnapshotThumnail(String imageFilePath, String thumnailFilePath) {
		// The crop width is the screen width and the height is width divided by a ratio chosen by
		// deviceType; e.g. width 1080 at ratio 1.5 gives 720.
		float cropRate = AppBitmapUtil.getCropRate(application.deviceType != 1) ;
		int screenWidth = DeviceUtil.getScreenWidth(activity) ;
		float cropImageWidth = screenWidth ;
		float cropImageHeight = screenWidth / cropRate ;
		Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath) ;
		if(bitmap == null || bitmap.getWidth() < (int)cropImageWidth || bitmap.getHeight() < (int)cropImageHeight){
			return ;
		}
		// Centers the crop; e.g. a 1600-wide bitmap with a 1080 crop gives x = 800 - 540 = 260.
		float x = ( bitmap.getWidth() / 2 - cropImageWidth / 2) ;
		float y = ( bitmap.getHeight()/ 2 - cropImageHeight / 2);
		// If the image is smaller than the crop, or fails to decode, no thumbnail is made.
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (int)x, (int)y, (int)cropImageWidth, (int)cropImageHeight) ;
		// The cropped bitmap is written as a JPEG at the thumbnail path.
		BitmapUtil.saveJpegImage(thumnailFilePath, cropBitmap) ;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			// The same Snapshot objects removed from the database are taken out of the adapter's
			// list before it redraws.
			snapshotList.removeAll(removedSnapshotList) ;
			imageListAdapter.notifyDataSetChanged() ;
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setImageListAdapter(ImageListAdapter imageListAdapter) {
		this.imageListAdapter = imageListAdapter;
	}

	public void setSnapshotList(ArrayList<Snapshot> snapshotList) {
		this.snapshotList = snapshotList;
	}

}
