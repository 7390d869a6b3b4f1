/*
 * Deletes the stored file of one AroInfo on whatever thread runs it; run does nothing until
 * setAroInfo supplies an entry.
 */
package com.garvelio.poohar.scan.task;

import android.text.TextUtils;

import com.garvelio.poohar.common.AppFileUtil;
import com.garvelio.poohar.entity.AroInfo;
import com.garvelio.poohar.util.FileUtil;

public class DeleteAroTask implements Runnable{

	private AroInfo aroInfo;

	public void setAroInfo(AroInfo aroInfo) {
		this.aroInfo = aroInfo;
	}
	@Override
	public void run() {
		if (aroInfo != null) {
			String filePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
			FileUtil.deleteFile(filePath);
			// Type "4" entries also have a per-entry folder, which is removed as a whole.
			if (TextUtils.equals(aroInfo.aroType, "4") ) {
				String foldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
				FileUtil.deleteFold(foldPath);
			}
		}
	}
}
