/*
 * Persists AroInfo records in the tb_aro table through the inherited database handle, addressing
 * rows by aro_id. insert and update write the same fields, and every list query reads them all
 * back as strings, so a new field has to be added to insert, update and all three query loops.
 * Single-column getters and setters work on one row chosen by aro_id. The DAO is a lazily created
 * singleton; close drops it so the next getInstance builds a new one with the Context passed then.
 */
package com.garvelio.poohar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garvelio.poohar.entity.AroInfo;

import java.util.ArrayList;
import java.util.List;

public class AroDao extends BaseDao {

	/**
	 * Shared by all callers until close clears it.
	 */
	private static AroDao instance;
	/**
	 * Table name used by every statement here; it is protected static, so subclasses and the dao
	 * package can refer to it.
	 */
	protected static final String TABLE_ARO = "tb_aro";

	/**
	 * Private, so getInstance is the only way to obtain a DAO.
	 */
	private AroDao(Context context) {
		super(context);
	}

	/**
	 * Only the first call's Context is used; later calls return the existing DAO and ignore their
	 * argument until close resets instance.
	 */
	public static AroDao getInstance(Context context) {
		if (instance == null) {
			instance = new AroDao(context);
		}

		return instance;
	}

	/**
	 * Adds one new row with 31 columns, aro_id included; the row id returned by
	 * SQLiteDatabase.insert is not used.
	 */
	public void insert(AroInfo aroInfo) {
		// Keys are tb_aro column names and must match the names that the query methods read back;
		// a null AroInfo field is stored as SQL NULL.
		ContentValues cv = new ContentValues();
		cv.put("aro_id", aroInfo.aroId);
        cv.put("aro_filename", aroInfo.aroName);
        cv.put("aro_type", aroInfo.aroType);
        cv.put("aro_comment", aroInfo.comment);
        cv.put("aro_fileURL", aroInfo.aroURL);
        cv.put("aro_thumbnailURL", aroInfo.thumbnailURL);
        cv.put("aro_lastPlayTime", aroInfo.lastPlayTime);
        cv.put("aro_linkAddress", aroInfo.linkAddress);
        cv.put("aro_linkMessage", aroInfo.linkMessage);
        cv.put("aro_snsMessage", aroInfo.snsMessage);
        cv.put("aro_duration", aroInfo.duration);
        cv.put("aro_releaseTo", aroInfo.releaseTo);
        cv.put("aro_updateTime", aroInfo.updateTime);
        cv.put("aro_shareFlag", aroInfo.isShare);
        cv.put("aro_publicFlag", aroInfo.isPublic);
        cv.put("aro_displayText", aroInfo.displayText);
        cv.put("aro_album", aroInfo.album);
        cv.put("aro_songName", aroInfo.songName);
        cv.put("aro_sendTime", aroInfo.sendTime);
        cv.put("aro_artist", aroInfo.artist);
        cv.put("aro_historyFlag", aroInfo.isSaveHistory);
        cv.put("aro_linkOpen", aroInfo.openLinkMode);
        cv.put("aro_pushCount", aroInfo.pushCount);
        cv.put("aro_unreadPushCount", aroInfo.unreadPushCount);
        cv.put("aro_sendFlag", aroInfo.sendFlag);
        cv.put("aro_names", aroInfo.imageNames);
        cv.put("aro_deleteFlag", aroInfo.isDelete);
        cv.put("aro_markerid", aroInfo.markerId);
        cv.put("aro_bownow", aroInfo.bownow);
        cv.put("aro_gps", aroInfo.gps);
        cv.put("aro_stanlly", aroInfo.stanlly);
		database.insert(TABLE_ARO, null, cv);
	}

	/**
	 * Deletes all rows whose aro_id appears in the list, in one statement with one bound
	 * placeholder per item; three items give "in (?,?,?)", with bindArgs holding the three ids in
	 * list order.
	 */
	public void delete(List<AroInfo> aroList) {
		// The early return is needed: with no items the buffer stays empty and deleteCharAt(-1)
		// would throw StringIndexOutOfBoundsException.
		if (aroList.isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		Object[] bindArgs = new Object[aroList.size()];
		int i = 0;
		for (AroInfo aroInfo : aroList) {
			sb.append("?,");
			bindArgs[i++] = aroInfo.aroId;
		}
		// Strips the comma the loop leaves after the last placeholder, turning "?,?,?," into
		// "?,?,?".
		sb.deleteCharAt(sb.length() - 1);

		String sql = "delete from " + TABLE_ARO + " where aro_id in ("+sb.toString()+")";
		database.execSQL(sql, bindArgs);
	}

	/**
	 * aroids goes into the IN list as raw SQL text, so it must already be a comma-separated list
	 * of literals, such as quoted ids, that SQLite can parse.
	 */
	public void delete(String aroids) {
		String sql = "delete from " + TABLE_ARO + " where aro_id in ("+aroids+")";
		database.execSQL(sql);
	}

	/**
	 * Removes the rows for this aroId, passing the id as a bound selection argument.
	 */
	public void delete(AroInfo aroInfo) {
		String whereClause = "aro_id = ?";
		String[] whereArgs = { aroInfo.aroId };

		database.delete(TABLE_ARO, whereClause, whereArgs);
	}

	/**
	 * A null where clause deletes every row of tb_aro.
	 */
	public void deleteAll() {
		database.delete(TABLE_ARO, null, null);
	}

	/**
	 * Overwrites the row matching aroInfo.aroId with every field that insert writes except aro_id;
	 * if no row has that id, nothing changes and no row is added.
	 */
	public void update(AroInfo aroInfo) {
		ContentValues cv = new ContentValues();
		cv.put("aro_filename", aroInfo.aroName);
        cv.put("aro_type", aroInfo.aroType);
        cv.put("aro_comment", aroInfo.comment);
        cv.put("aro_fileURL", aroInfo.aroURL);
        cv.put("aro_thumbnailURL", aroInfo.thumbnailURL);
        cv.put("aro_lastPlayTime", aroInfo.lastPlayTime);
        cv.put("aro_linkAddress", aroInfo.linkAddress);
        cv.put("aro_linkMessage", aroInfo.linkMessage);
        cv.put("aro_snsMessage", aroInfo.snsMessage);
        cv.put("aro_duration", aroInfo.duration);
        cv.put("aro_releaseTo", aroInfo.releaseTo);
        cv.put("aro_updateTime", aroInfo.updateTime);
        cv.put("aro_shareFlag", aroInfo.isShare);
        cv.put("aro_publicFlag", aroInfo.isPublic);
        cv.put("aro_displayText", aroInfo.displayText);
        cv.put("aro_album", aroInfo.album);
        cv.put("aro_songName", aroInfo.songName);
        cv.put("aro_sendTime", aroInfo.sendTime);
        cv.put("aro_artist", aroInfo.artist);
        cv.put("aro_historyFlag", aroInfo.isSaveHistory);
        cv.put("aro_linkOpen", aroInfo.openLinkMode);
        cv.put("aro_pushCount", aroInfo.pushCount);
        cv.put("aro_unreadPushCount", aroInfo.unreadPushCount);
        cv.put("aro_sendFlag", aroInfo.sendFlag);
        cv.put("aro_names", aroInfo.imageNames);
        cv.put("aro_deleteFlag", aroInfo.isDelete);
        cv.put("aro_markerid", aroInfo.markerId);
        cv.put("aro_bownow", aroInfo.bownow);
        cv.put("aro_gps", aroInfo.gps);
        cv.put("aro_stanlly", aroInfo.stanlly);
		String whereClause = "aro_id = ?";
		// The id is bound as an argument, so it is matched as a plain value.
		String[] whereArgs = { aroInfo.aroId };

		database.update(TABLE_ARO, cv, whereClause, whereArgs);
	}

	/**
	 * Returns every row, most recently played first, as newly built AroInfo objects; an empty
	 * table yields an empty list.
	 */
	public ArrayList<AroInfo> queryAll() {
		ArrayList<AroInfo> arolist = new ArrayList<AroInfo>();
		// SQLite sorts on the stored aro_lastPlayTime values before any row reaches the loop.
		String orderBy = "aro_lastPlayTime desc";
		Cursor cursor = database.query(TABLE_ARO, null, null, null,
				null, null, orderBy);
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it past the end, so isAfterLast is true at
			// once and the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AroInfo aroInfo = new AroInfo();
				// Every field is read with getString by column name, so each column must exist
				// under exactly the name insert uses.
				aroInfo.aroId = cursor.getString(cursor.getColumnIndex("aro_id"));
				aroInfo.aroName = cursor.getString(cursor.getColumnIndex("aro_filename"));
				aroInfo.aroType = cursor.getString(cursor.getColumnIndex("aro_type"));
				aroInfo.comment = cursor.getString(cursor.getColumnIndex("aro_comment"));
				aroInfo.aroURL = cursor.getString(cursor.getColumnIndex("aro_fileURL"));
				aroInfo.thumbnailURL = cursor.getString(cursor.getColumnIndex("aro_thumbnailURL"));
				aroInfo.lastPlayTime = cursor.getString(cursor.getColumnIndex("aro_lastPlayTime"));
				aroInfo.linkAddress = cursor.getString(cursor.getColumnIndex("aro_linkAddress"));
				aroInfo.linkMessage = cursor.getString(cursor.getColumnIndex("aro_linkMessage"));
				aroInfo.snsMessage = cursor.getString(cursor.getColumnIndex("aro_snsMessage"));
				aroInfo.duration = cursor.getString(cursor.getColumnIndex("aro_duration"));
				aroInfo.releaseTo = cursor.getString(cursor.getColumnIndex("aro_releaseTo"));
				aroInfo.updateTime = cursor.getString(cursor.getColumnIndex("aro_updateTime"));
				aroInfo.isShare = cursor.getString(cursor.getColumnIndex("aro_shareFlag"));
				aroInfo.isPublic = cursor.getString(cursor.getColumnIndex("aro_publicFlag"));
				aroInfo.displayText = cursor.getString(cursor.getColumnIndex("aro_displayText"));
				aroInfo.album = cursor.getString(cursor.getColumnIndex("aro_album"));
				aroInfo.songName = cursor.getString(cursor.getColumnIndex("aro_songName"));
				aroInfo.sendTime = cursor.getString(cursor.getColumnIndex("aro_sendTime"));
				aroInfo.artist = cursor.getString(cursor.getColumnIndex("aro_artist"));
				aroInfo.isSaveHistory = cursor.getString(cursor.getColumnIndex("aro_historyFlag"));
				aroInfo.openLinkMode = cursor.getString(cursor.getColumnIndex("aro_linkOpen"));
				aroInfo.pushCount = cursor.getString(cursor.getColumnIndex("aro_pushCount"));
				aroInfo.unreadPushCount = cursor.getString(cursor.getColumnIndex("aro_unreadPushCount"));
				aroInfo.sendFlag = cursor.getString(cursor.getColumnIndex("aro_sendFlag"));
				aroInfo.imageNames = cursor.getString(cursor.getColumnIndex("aro_names"));
				aroInfo.isDelete = cursor.getString(cursor.getColumnIndex("aro_deleteFlag"));
				aroInfo.markerId = cursor.getString(cursor.getColumnIndex("aro_markerid"));
				aroInfo.bownow = cursor.getString(cursor.getColumnIndex("aro_bownow"));
				aroInfo.gps = cursor.getString(cursor.getColumnIndex("aro_gps"));
				aroInfo.stanlly = cursor.getString(cursor.getColumnIndex("aro_stanlly"));
				arolist.add(aroInfo);
				// Advancing at the end of each pass is what lets isAfterLast end the loop; without
				// it the loop would repeat the first row forever.
				cursor.moveToNext();
			}
		}
		cursor.close();

		return arolist;
	}

	/**
	 * Same mapping as queryAll, limited to rows whose aro_historyFlag equals "0", still newest
	 * aro_lastPlayTime first.
	 */
	public ArrayList<AroInfo> queryHistoryNotSave() {
		ArrayList<AroInfo> arolist = new ArrayList<AroInfo>();
		String orderBy = "aro_lastPlayTime desc";
		String selection = "aro_historyFlag = ?";
		// The flag is bound as the string "0"; rows holding null in this column never match.
		String[] selectionArgs = { "0" };
		Cursor cursor = database.query(TABLE_ARO, null, selection,
				selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AroInfo aroInfo = new AroInfo();
				aroInfo.aroId = cursor.getString(cursor.getColumnIndex("aro_id"));
				aroInfo.aroName = cursor.getString(cursor.getColumnIndex("aro_filename"));
				aroInfo.aroType = cursor.getString(cursor.getColumnIndex("aro_type"));
				aroInfo.comment = cursor.getString(cursor.getColumnIndex("aro_comment"));
				aroInfo.aroURL = cursor.getString(cursor.getColumnIndex("aro_fileURL"));
				aroInfo.thumbnailURL = cursor.getString(cursor.getColumnIndex("aro_thumbnailURL"));
				aroInfo.lastPlayTime = cursor.getString(cursor.getColumnIndex("aro_lastPlayTime"));
				aroInfo.linkAddress = cursor.getString(cursor.getColumnIndex("aro_linkAddress"));
				aroInfo.linkMessage = cursor.getString(cursor.getColumnIndex("aro_linkMessage"));
				aroInfo.snsMessage = cursor.getString(cursor.getColumnIndex("aro_snsMessage"));
				aroInfo.duration = cursor.getString(cursor.getColumnIndex("aro_duration"));
				aroInfo.releaseTo = cursor.getString(cursor.getColumnIndex("aro_releaseTo"));
				aroInfo.updateTime = cursor.getString(cursor.getColumnIndex("aro_updateTime"));
				aroInfo.isShare = cursor.getString(cursor.getColumnIndex("aro_shareFlag"));
				aroInfo.isPublic = cursor.getString(cursor.getColumnIndex("aro_publicFlag"));
				aroInfo.displayText = cursor.getString(cursor.getColumnIndex("aro_displayText"));
				aroInfo.album = cursor.getString(cursor.getColumnIndex("aro_album"));
				aroInfo.songName = cursor.getString(cursor.getColumnIndex("aro_songName"));
				aroInfo.sendTime = cursor.getString(cursor.getColumnIndex("aro_sendTime"));
				aroInfo.artist = cursor.getString(cursor.getColumnIndex("aro_artist"));
				aroInfo.isSaveHistory = cursor.getString(cursor.getColumnIndex("aro_historyFlag"));
				aroInfo.openLinkMode = cursor.getString(cursor.getColumnIndex("aro_linkOpen"));
				aroInfo.pushCount = cursor.getString(cursor.getColumnIndex("aro_pushCount"));
				aroInfo.unreadPushCount = cursor.getString(cursor.getColumnIndex("aro_unreadPushCount"));
				aroInfo.sendFlag = cursor.getString(cursor.getColumnIndex("aro_sendFlag"));
				aroInfo.imageNames = cursor.getString(cursor.getColumnIndex("aro_names"));
				aroInfo.isDelete = cursor.getString(cursor.getColumnIndex("aro_deleteFlag"));
				aroInfo.markerId = cursor.getString(cursor.getColumnIndex("aro_markerid"));
				aroInfo.bownow = cursor.getString(cursor.getColumnIndex("aro_bownow"));
				aroInfo.gps = cursor.getString(cursor.getColumnIndex("aro_gps"));
				aroInfo.stanlly = cursor.getString(cursor.getColumnIndex("aro_stanlly"));
				arolist.add(aroInfo);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return arolist;
	}

	/**
	 * Mirror of queryHistoryNotSave that selects aro_historyFlag "1"; rows with any other flag
	 * value appear in neither list.
	 */
	public ArrayList<AroInfo> queryHistoryIsSave() {
		ArrayList<AroInfo> arolist = new ArrayList<AroInfo>();
		String orderBy = "aro_lastPlayTime desc";
		String selection = "aro_historyFlag = ?";
		String[] selectionArgs = { "1" };
		Cursor cursor = database.query(TABLE_ARO, null, selection,
				selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AroInfo aroInfo = new AroInfo();
				aroInfo.aroId = cursor.getString(cursor.getColumnIndex("aro_id"));
				aroInfo.aroName = cursor.getString(cursor.getColumnIndex("aro_filename"));
				aroInfo.aroType = cursor.getString(cursor.getColumnIndex("aro_type"));
				aroInfo.comment = cursor.getString(cursor.getColumnIndex("aro_comment"));
				aroInfo.aroURL = cursor.getString(cursor.getColumnIndex("aro_fileURL"));
				aroInfo.thumbnailURL = cursor.getString(cursor.getColumnIndex("aro_thumbnailURL"));
				aroInfo.lastPlayTime = cursor.getString(cursor.getColumnIndex("aro_lastPlayTime"));
				aroInfo.linkAddress = cursor.getString(cursor.getColumnIndex("aro_linkAddress"));
				aroInfo.linkMessage = cursor.getString(cursor.getColumnIndex("aro_linkMessage"));
				aroInfo.snsMessage = cursor.getString(cursor.getColumnIndex("aro_snsMessage"));
				aroInfo.duration = cursor.getString(cursor.getColumnIndex("aro_duration"));
				aroInfo.releaseTo = cursor.getString(cursor.getColumnIndex("aro_releaseTo"));
				aroInfo.updateTime = cursor.getString(cursor.getColumnIndex("aro_updateTime"));
				aroInfo.isShare = cursor.getString(cursor.getColumnIndex("aro_shareFlag"));
				aroInfo.isPublic = cursor.getString(cursor.getColumnIndex("aro_publicFlag"));
				aroInfo.displayText = cursor.getString(cursor.getColumnIndex("aro_displayText"));
				aroInfo.album = cursor.getString(cursor.getColumnIndex("aro_album"));
				aroInfo.songName = cursor.getString(cursor.getColumnIndex("aro_songName"));
				aroInfo.sendTime = cursor.getString(cursor.getColumnIndex("aro_sendTime"));
				aroInfo.artist = cursor.getString(cursor.getColumnIndex("aro_artist"));
				aroInfo.isSaveHistory = cursor.getString(cursor.getColumnIndex("aro_historyFlag"));
				aroInfo.openLinkMode = cursor.getString(cursor.getColumnIndex("aro_linkOpen"));
				aroInfo.pushCount = cursor.getString(cursor.getColumnIndex("aro_pushCount"));
				aroInfo.unreadPushCount = cursor.getString(cursor.getColumnIndex("aro_unreadPushCount"));
				aroInfo.sendFlag = cursor.getString(cursor.getColumnIndex("aro_sendFlag"));
				aroInfo.imageNames = cursor.getString(cursor.getColumnIndex("aro_names"));
				aroInfo.isDelete = cursor.getString(cursor.getColumnIndex("aro_deleteFlag"));
				aroInfo.markerId = cursor.getString(cursor.getColumnIndex("aro_markerid"));
				aroInfo.bownow = cursor.getString(cursor.getColumnIndex("aro_bownow"));
				aroInfo.gps = cursor.getString(cursor.getColumnIndex("aro_gps"));
				aroInfo.stanlly = cursor.getString(cursor.getColumnIndex("aro_stanlly"));
				arolist.add(aroInfo);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return arolist;
	}

	/**
	 * Returns the aro_filename of the row with this id, or "" when no row matches; a stored null
	 * comes back as null.
	 */
	public String getAroTitle(String aroId) {
		String title = "";
		String selection = "aro_id = ?";
		String[] selectionArgs = { aroId };
		// Fetches all columns, though only aro_filename is read.
		Cursor cursor = database.query(TABLE_ARO, null, selection,
				selectionArgs, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// The loop keeps the value from the last matching row, so duplicate ids resolve to
			// whichever row the cursor returns last.
			while (!cursor.isAfterLast()) {
				title = cursor.getString(cursor
						.getColumnIndex("aro_filename"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return title;
	}

	/**
	 * Reads aro_unreadPushCount for one id in the same way as getAroTitle: "" when no row matches,
	 * and the last row wins when ids repeat.
	 */
	public String getUnreadPushCount(String aroID) {
		String count = "";
		String selection = "aro_id = ?";
		String[] selectionArgs = { aroID };
		Cursor cursor = database.query(TABLE_ARO, null, selection,
				selectionArgs, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				count = cursor.getString(cursor
						.getColumnIndex("aro_unreadPushCount"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return count;
	}

	/**
	 * Changes only aro_unreadPushCount; other columns keep their values, and an unknown id updates
	 * no row.
	 */
	public void setUnreadPushCount(String aroID,String count){
		ContentValues cv = new ContentValues();
        cv.put("aro_unreadPushCount", count);

        String whereClause = "aro_id = ?";
		String[] whereArgs = { aroID };

		database.update(TABLE_ARO, cv, whereClause, whereArgs);
	}


	/**
	 * Reads aro_sendFlag for one id, with the same no-match and duplicate behaviour as
	 * getAroTitle.
	 */
	public String getAroSendFlag(String aroId) {
		String SendFlag = "";
		String selection = "aro_id = ?";
		String[] selectionArgs = { aroId };
		Cursor cursor = database.query(TABLE_ARO, null, selection,
				selectionArgs, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SendFlag = cursor.getString(cursor
						.getColumnIndex("aro_sendFlag"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return SendFlag;
	}

	/**
	 * Updates aro_sendFlag alone on the matching rows and leaves every other column untouched.
	 */
	public void setAroSendFlag(String aroID,String SendFlag){
		ContentValues cv = new ContentValues();
        cv.put("aro_sendFlag", SendFlag);

        String whereClause = "aro_id = ?";
		String[] whereArgs = { aroID };

		database.update(TABLE_ARO, cv, whereClause, whereArgs);
	}

	/**
	 * Runs the base class close first, then forgets the singleton so that getInstance creates a
	 * new DAO.
	 */
	@Override
	public void close() {
		super.close();

		// Without this reset, getInstance would keep returning the closed DAO.
		instance = null;
	}

}
