package com.garvelio.poohar.scan;

import android.app.Activity;
import android.text.TextUtils;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.entity.Snapshot;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * initial the application
 * 
 */
public class InitApp {

	/**
	 * Must be set before deleteFiles, which opens the DAOs and settings with it.
	 */
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * initial files in sdcard
	 */
	public void initSdCardDirs() {
		// root directory
		File rootDir = new File(AppConstants.ROOT_DIR);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		// aro directory
		File aroDir = new File(AppConstants.ARO_DIR);
		if (!aroDir.exists()) {
			aroDir.mkdirs();
		}

		// snapshot directory
		File snapshotDir = new File(AppConstants.SNAPSHOT_DIR);
		if (!snapshotDir.exists()) {
			snapshotDir.mkdirs();
		}
	}

	/**
	 * delete useless files in sdcard
	 */
	public void deleteFiles() {

		// List of files to delete
		ArrayList<String> deleleFileList = new ArrayList<String>();

		// aro directory
		ArrayList<String> aroFileList = FileUtil
				.getFilePathList(AppConstants.ARO_DIR);
		if (aroFileList != null) {
			deleleFileList.addAll(aroFileList);
		} else {
			// Nothing is deleted when the aro directory cannot be listed.
			return;
		}

		// snapshot directory
		ArrayList<String> snapshotFileList = FileUtil
				.getFilePathList(AppConstants.SNAPSHOT_DIR);
		deleleFileList.addAll(snapshotFileList);

		// aro files in database
		ArrayList<AroInfo> aroInfoList = AroDao.getInstance(activity)
				.queryAll();
		// database file List
		ArrayList<String> aroDBFileList = new ArrayList<String>();
		for (AroInfo aroInfo : aroInfoList) {
			// add thumbnail path
			String thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId,
					aroInfo.thumbnailURL);
			aroDBFileList.add(thumnailPath);

			// is only Chinese version
			if (TextUtils.equals(new SettingInfo(activity).getDataBase(),
					Locale.SIMPLIFIED_CHINESE.getLanguage())) {
				// add aro file name
				String aroPath = AppFileUtil.getAroPath(aroInfo.aroId,
						aroInfo.aroURL);
				aroDBFileList.add(aroPath);

				if (!TextUtils.isEmpty(aroInfo.imageNames)) {
					// aro image names
					List<String> imageNames = Arrays.asList(aroInfo.imageNames
							.split(","));
					int imageNum = imageNames.size();

					// base url of the aro image files
					String baseUrl = aroInfo.aroURL.substring(0,
							aroInfo.aroURL.lastIndexOf("/") + 1);
					for (int i = 0; i < imageNum; i++) {
						// aro image url

						String imageUrl = baseUrl + imageNames.get(i);
						// aro image path
						String aroFilePath = AppFileUtil.getAroPath(
								aroInfo.aroId, imageUrl);

						// add to the database aro files list
						aroDBFileList.add(aroFilePath);
					}
				}
			}
		}

		// snapshot files in database
		ArrayList<String> snapshotDBFileList = new ArrayList<String>();
		ArrayList<Snapshot> snapshotInfoList = SnapshotDao
				.getInstance(activity).queryAll();

		for (Snapshot snapshot : snapshotInfoList) {
			String fileName = snapshot.fileName;

			String filePath = AppConstants.SNAPSHOT_DIR + "/" + fileName;
			// A snapshot thumbnail is the same file name with a "T_" prefix in the same directory.
			String thumnailPath = AppConstants.SNAPSHOT_DIR + "/T_" + fileName;

			snapshotDBFileList.add(filePath);
			snapshotDBFileList.add(thumnailPath);
		}

		// remove database files
		deleleFileList.removeAll(aroDBFileList);
		deleleFileList.removeAll(snapshotDBFileList);

		// release memory
		aroDBFileList.clear();
		snapshotDBFileList.clear();

		// delete files
		FileUtil.deleteFiles(deleleFileList);
		// release memory
		deleleFileList.clear();

	}

}
