/*
 * Keeps AroInfo records in step with the rows the AroDao singleton manages. Each batch of DAO
 * calls is wrapped in one database transaction, so the batch is committed only when every call
 * returns without throwing.
 */
package com.garvelio.poohar.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.entity.AroInfo;

import java.util.ArrayList;

/**
 * Aro信息服务类
 */
public class AroService {
	private static Context mContext;
	private static AroService instance = null;
	private AroService() {}

	/**
	 * Each call replaces the shared context, even when the single instance already exists, so
	 * later DAO lookups use the most recent caller's context.
	 */
	public static AroService getInstance(Context con) {
		mContext = con;
		if (instance == null) {
			instance = new AroService();
		}
		return instance;
	}

	/**
	 * Deleting first and then inserting makes the insert replace any row that delete matched for
	 * the same record.
	 */
	public void addAroInfo(AroInfo aroInfo) {
		try {
			AroDao.getInstance(mContext).getDatabase().beginTransaction();
			AroDao.getInstance(mContext).delete(aroInfo);
			AroDao.getInstance(mContext).insert(aroInfo);
			AroDao.getInstance(mContext).getDatabase().setTransactionSuccessful();
		} finally {
			AroDao.getInstance(mContext).getDatabase().endTransaction();
		}
	}

	public void updateAroInfos(ArrayList<AroInfo> aroInfos) {
		try {
			AroDao.getInstance(mContext).getDatabase().beginTransaction();
			for(AroInfo aroInfo: aroInfos) {
				// Only an isDelete of exactly "1" removes the record; any other value, null
				// included, since TextUtils.equals accepts null, leads to an update.
				if(TextUtils.equals(aroInfo.isDelete, "1")) {
					AroDao.getInstance(mContext).delete(aroInfo);
				} else {
					AroDao.getInstance(mContext).update(aroInfo);
				}
			}
			AroDao.getInstance(mContext).getDatabase().setTransactionSuccessful();
		} finally {
			AroDao.getInstance(mContext).getDatabase().endTransaction();
		}
	}
}
