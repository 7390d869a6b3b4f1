/*
 * Loads one snapshot's thumbnail off the UI thread for a list item. On success it caches a
 * SoftReference in the adapter and shows the bitmap if the ImageView still belongs to that
 * snapshot; on failure it deletes the snapshot's database record, removes it from the shared list
 * and refreshes the adapter. Either way it removes itself from the task map keyed by file name.
 * All setters must be called before execute.
 */
package com.garvelio.poohar.history.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.history.ImageListAdapter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

public class ImageCoverTask extends AsyncTask<Void, Void, Bitmap>{

	private Snapshot snapshot ;
	private ImageView coverIV ;
	private Map<String, ImageCoverTask> taskMap ;
	private Context context ;
	private ArrayList<Snapshot> snapshotList ;
	private ImageListAdapter imageListAdapter ;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		// 读取缩略图
		Bitmap result = getThumnailFromSDCard() ;
		// A null result covers both a missing file and one that fails to decode; both lead to
		// deleting the record.
		if(result == null){  // 本地数据库删除此条记录
			ArrayList<Snapshot> delSnapshotList = new ArrayList<Snapshot>() ;
			delSnapshotList.add(snapshot) ;
			SnapshotDao.getInstance(context).delete(delSnapshotList) ;
		}
		else{
			imageListAdapter.putBitmap(snapshot.fileName, new SoftReference<Bitmap>(result)) ;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		String fileName = snapshot.fileName ;
		// The tag holds the file name the view was last bound to; if the view now shows another
		// item, the bitmap is only cached, not set.
		String flagFlieName = (String) coverIV.getTag() ;
		if(result != null){
			if(!TextUtils.isEmpty(fileName) && TextUtils.equals(fileName, flagFlieName)){
				coverIV.setImageBitmap(result);
			}
		}
		else{
			snapshotList.remove(snapshot) ;
			imageListAdapter.notifyDataSetChanged() ;
		}
		taskMap.remove(fileName) ;
	}

	private Bitmap getThumnailFromSDCard() {
		Bitmap result = null ;
		// Example: file name "a.jpg" reads SNAPSHOT_DIR + "/T_a.jpg".
		String imagePath = new StringBuilder(AppConstants.SNAPSHOT_DIR)
					.append("/T_")
					.append(snapshot.fileName).toString() ;
		File file = new File(imagePath) ;
		if(file.exists()){
			result = BitmapFactory.decodeFile(imagePath) ;
		}
		return result ;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSnapshot(Snapshot snapshot) {
		this.snapshot = snapshot;
	}
	
	public void setCoverIV(ImageView coverIV) {
		this.coverIV = coverIV;
	}

	public void setTaskMap(Map<String, ImageCoverTask> taskMap) {
		this.taskMap = taskMap;
	}

	public void setSnapshotList(ArrayList<Snapshot> snapshotList) {
		this.snapshotList = snapshotList;
	}

	public void setImageListAdapter(ImageListAdapter imageListAdapter) {
		this.imageListAdapter = imageListAdapter;
	}

}
