/*
 * Turns a captured frame of RGBA bytes into a saved JPEG snapshot off the UI thread, records it in
 * the snapshot table, prunes surplus snapshots and then starts a crop task. The caller fills
 * buffer, width, height and screenshotDegree before execute(). onPreExecute marks the activity's
 * state. doInBackground flips the rows, builds and rotates a bitmap, optionally merges the
 * activity's text bitmap, writes the file and inserts the record. onPostExecute notifies the
 * activity and hands the shutter time, file path and width to SaveCropSnapshotTask.
 */
package com.garvelio.poohar.scan.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.scan.ScanActivity;
import com.garvelio.poohar.service.SnapshotService;
import com.garvelio.poohar.util.BitmapUtil;
import com.garvelio.poohar.util.FileUtil;
import com.garvelio.poohar.util.TimeUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean> {

	private ScanActivity activity;
	private String shutterTime; // 快门时间
	private String snapshotFileName; // 快照文件名称
	private String snapshotFilePath; // 快照文件路径
	private AppApplication application;
	
	/**
	 * Must hold at least width*height*4 bytes laid out row by row; the row swap rewrites it in
	 * place, and the field is cleared once the pixels are copied out.
	 */
	public ByteBuffer buffer; // 字节缓冲区
	public float screenshotDegree; // 拍屏的角度
	public int width; // 截图的宽度
	public int height; // 截图的高度
	
	public SaveSnapshotTask(ScanActivity activity) {
		this.activity = activity;
		// The time is taken at construction, not when the task runs, and it feeds the file name,
		// the stored record time and the crop task.
		shutterTime = TimeUtil.getCurrentTime("yyyyMMddHHmmssSSS");
		snapshotFileName = "IMG" + shutterTime + ".jpg";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Read here on the UI thread and used again in onPostExecute for the device type.
		application = (AppApplication) activity.getApplication();
		
		// 代表正在拍摄快照（即将抓屏）
		activity.state = 8;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// 图像是上下颠倒的，先按行上下翻转，再旋转
		byte[] tempTop = new byte[width * 4];
		// Each ARGB_8888 row is width*4 bytes; for example, width 720 gives 2880-byte row buffers.
		byte[] tempDown = new byte[width * 4];
		// Swaps row i with row height-1-i, so height 1280 gives 640 swaps, and with an odd height
		// the middle row stays put. The position is set before every get and put because each call
		// advances it.
		for (int i = 0; i < height / 2; i++) {
			buffer.position(width * i * 4);
			buffer.get(tempTop, 0, tempTop.length);
			buffer.position((height - 1 - i) * width * 4);
			buffer.get(tempDown, 0, tempDown.length);
			buffer.position((height - 1 - i) * width * 4);
			buffer.put(tempTop);
			buffer.position(width * i * 4);
			buffer.put(tempDown);
		}
		// ByteBuffer的position退回0，准备写Bitmap数据
		buffer.position(0);
		
		Bitmap baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// copyPixelsFromBuffer reads from the current position, which is why the position is reset
		// to 0 above.
		baseBitmap.copyPixelsFromBuffer(buffer);
		
		//释放Byte buffer；
		buffer = null;
		System.gc();
		
		// The screen angle is mapped to the opposite rotation by getRotatedDegree.
		int degree = getRotatedDegree(screenshotDegree);
		Bitmap rotatedBitmap = BitmapUtil.rotateBitmap(baseBitmap, degree);
		BitmapUtil.free(baseBitmap);
		
		// 类型为"1"时，将文本放进图片里一起保存
		snapshotFilePath = AppConstants.SNAPSHOT_DIR + "/" + snapshotFileName;
		// This branch uses the copy of the text view's drawing cache that the shutter tap took on
		// the UI thread.
		if(TextUtils.equals(activity.aroInfo.aroType, "1")){
			Bitmap textBitmap = activity.textBitmap;
			Bitmap combinedBitmap = BitmapUtil.getCombinedBitmap(rotatedBitmap, textBitmap);
			BitmapUtil.free(rotatedBitmap);
			BitmapUtil.free(textBitmap);
			
			BitmapUtil.saveJpegImage(snapshotFilePath, combinedBitmap);
			BitmapUtil.free(combinedBitmap);
		} else {
			BitmapUtil.saveJpegImage(snapshotFilePath, rotatedBitmap);
			BitmapUtil.free(rotatedBitmap);
		}
		
		// Reduces the stored time to minute precision, with slashes and a colon.
		String formattedShutterTime = TimeUtil.translate(shutterTime, "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm");
		AroInfo aroInfo = activity.aroInfo;
		// The record is inserted after the JPEG is written, keyed by file name, with the target's
		// id and type.
		SnapshotDao.getInstance(activity).insert(snapshotFileName, aroInfo.aroId, formattedShutterTime, aroInfo.aroType);
		
		// 删除多余截图的缩略图和原图
		deleteIfNecessary();
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// 保存快照完毕
		activity.onSaveSnapshotFinish();
		
		// The crop task gets the JPEG path and the capture width before rotation; the tablet flag
		// is true for any deviceType other than 1.
		SaveCropSnapshotTask task = new SaveCropSnapshotTask();
		task.setShutterTime(shutterTime);
		task.setSnapshotFilePath(snapshotFilePath);
		task.setPortraitScreenWidth(width);
		task.setTablet(application.deviceType != 1);
		task.execute();
	}
	
	/**
	 * 删除多余的截图(文件和数据库记录)
	 */
	private void deleteIfNecessary() {
		// The service decides which snapshots are surplus. A null list skips deletion, while an
		// empty list still makes both delete calls with nothing in them.
		List<Snapshot> idleSnapshotList = SnapshotService.getInstance(activity).getIdleSnapshotList();
		if (idleSnapshotList != null) {
			List<String> filePathList = new ArrayList<String>();
			for (Snapshot snapshot : idleSnapshotList) {
				String fileName = snapshot.fileName;
				
				// 获取快照文件路径
				String snapshotFilePath = AppFileUtil.getSnapshotPath(fileName);
				filePathList.add(snapshotFilePath);
				
				// 获取快照缩略图文件路径
				String snapshotThumnailFilePath = AppFileUtil.getSnapshotThumnailPath(fileName);
				filePathList.add(snapshotThumnailFilePath);
			}
			// Files are removed first, an image and a thumbnail per snapshot, and then the
			// database rows in one call.
			FileUtil.deleteFiles(filePathList);
			
			SnapshotDao.getInstance(activity).delete(idleSnapshotList);
		}
	}
	
	/**
	 * 获取图片的旋转角度
	 */
	private int getRotatedDegree(float degrees) {
		// Any angle other than the four listed, such as 45 or 270, keeps 0, so the image is saved
		// unrotated; 90 becomes -90 and -90 becomes 90.
		int rotatedDegrees = 0;
		if (90.0F == degrees) {
			rotatedDegrees = -90;
		} else if (-90.0F == degrees) {
			rotatedDegrees = 90;
		} else if (0.0F == degrees) {
			rotatedDegrees = 0;
		} else if (180.0F == degrees) {
			rotatedDegrees = 180;
		}
		return rotatedDegrees;
	}
}
