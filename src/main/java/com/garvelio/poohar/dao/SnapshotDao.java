/*
 * Stores and reads snapshot records in tb_ss through one shared instance per process. The first
 * getInstance call creates that instance, which opens the database through BaseDao. close releases
 * the handle and clears the instance so the next getInstance reopens it. The query methods map
 * each row into a Snapshot, and delete removes rows by file name.
 */
package com.garvelio.poohar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garvelio.poohar.entity.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class SnapshotDao extends BaseDao {

	private static SnapshotDao mInstance;

	private static final String TABLE_SS = "tb_ss";

	protected SnapshotDao(Context context) {
		super(context);
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static SnapshotDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SnapshotDao(context);
		}
		return mInstance;
	}

	public void insert(String fileName, String aroId, String currenTime, String type) {

		ContentValues values = new ContentValues();
		// SQLite column names are case-insensitive, so the key "ss_fileName" writes the
		// ss_filename column.
		values.put("ss_fileName", fileName);
		values.put("ss_aro_id", aroId);
		values.put("ss_generate_time", currenTime);
		values.put("ss_type", type);

		database.insert(TABLE_SS, null, values);
	}

	/**
	 * An empty list does nothing. Otherwise one placeholder is built per snapshot: three snapshots
	 * give "in (?,?,?)", with their file names bound as the arguments.
	 */
	public void delete(List<Snapshot> snapshotList) {
		if (snapshotList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			String[] args = new String[snapshotList.size()];
			int i = 0;
			for (Snapshot snapshot : snapshotList) {
				sb.append("?,");
				args[i++] = String.valueOf(snapshot.fileName);
			}
			sb.deleteCharAt(sb.length() - 1);

			database.execSQL("delete from " + TABLE_SS + " where ss_filename in "
					+ "(" + sb + ")", args);
		}
	}

	public void deleteAll() {
		database.delete(TABLE_SS, null, null);
	}

	public ArrayList<Snapshot> queryAll() {
		ArrayList<Snapshot> snapshotList = new ArrayList<Snapshot>();

		String selection = null;
		String selectionAtg[] = null;
		String orderBy = "ss_filename desc";
		Cursor cursor = database.query(TABLE_SS, null, selection, selectionAtg, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Snapshot snapshot = new Snapshot();
				snapshot.fileName = cursor.getString(cursor.getColumnIndex("ss_filename"));
				snapshot.aroId = cursor.getString(cursor.getColumnIndex("ss_aro_id"));
				snapshot.generateTime = cursor.getString(cursor.getColumnIndex("ss_generate_time"));
				snapshot.type = cursor.getInt(cursor.getColumnIndex("ss_type"));
				snapshotList.add(snapshot);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return snapshotList;
	}

	/**
	 * query PictureSnap for imageNames
	 * 
	 * @param filenameList
	 * @return snapshotlist
	 */
	public ArrayList<Snapshot> queryByImageNames(ArrayList<String> filenameList) {
		ArrayList<Snapshot> snapshotlist = new ArrayList<Snapshot>();
		StringBuffer sb = new StringBuffer();
		String[] args = new String[filenameList.size()];
		int i = 0;
		for (String filename : filenameList) {
			sb.append("?,");
			args[i++] = String.valueOf(filename);
		}
		// filenameList must not be empty. With no names the buffer stays empty, so
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException before any query runs.
		sb.deleteCharAt(sb.length() - 1);
		String selection = "ss_filename in (" + sb.toString() + ")";
		Cursor cursor = database.query(TABLE_SS, null, selection, args, null,
				null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Snapshot snapshot = new Snapshot();
				snapshot.fileName = cursor.getString(cursor
						.getColumnIndex("ss_filename"));
				snapshot.aroId = cursor.getString(cursor
						.getColumnIndex("ss_aro_id"));
				snapshot.generateTime = cursor.getString(cursor
						.getColumnIndex("ss_generate_time"));
				snapshot.type = cursor.getInt(cursor.getColumnIndex("ss_type"));
				snapshotlist.add(snapshot);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return snapshotlist;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the instance makes the next getInstance build a new helper with a fresh
		// writable handle instead of returning the closed one.
		mInstance = null;
	}

}
