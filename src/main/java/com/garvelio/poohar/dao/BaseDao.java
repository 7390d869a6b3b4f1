/*
 * Defines the shared SQLite helper for the app's local database, which holds two tables: tb_ss for
 * snapshot files keyed by file name, and tb_aro for item records keyed by aro_id. The
 * single-argument constructor opens the database named by DB_NAME at DB_VERSION and caches a
 * writable handle in the database field, which subclasses use for their queries. onCreate builds
 * the full current schema on a fresh install. onUpgrade adds columns step by step to a database
 * created at an older version.
 */
package com.garvelio.poohar.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "cocoar2";
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs. Any new upgrade
	 * case needs a matching column in createAroTable so that fresh and upgraded databases end with
	 * the same schema.
	 */
	private static final int DB_VERSION = 7;
	
	/**
	 * Only the single-argument constructor sets this; the two pass-through constructors leave it
	 * null until setDatabase is called.
	 */
	protected SQLiteDatabase database;
	
	public BaseDao(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}

	public BaseDao(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		
	}

	public BaseDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade at once, so a subclass can use database as soon
		// as super(context) returns.
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createSnapshotTable(db);
		createAroTable(db);
	}

	private void createSnapshotTable(SQLiteDatabase db) {
		// ss_generate_time falls back to the SQLite current timestamp only when an insert leaves
		// that column out.
		String sql = "create table if not exists tb_ss( ss_filename text primary key not null, " +
				"ss_aro_id text  not null, ss_generate_time DATETIME DEFAULT CURRENT_TIMESTAMP,  ss_type integer ) ";
        db.execSQL(sql);
	}
	
	private void createAroTable(SQLiteDatabase db) {
		// Already lists every column that onUpgrade adds, so a fresh install needs no upgrade
		// step.
		String sql = "create table if not exists tb_aro( aro_id text primary key not null, " +
				" aro_filename text, aro_type integer, aro_comment text, " +
				" aro_fileURL text, " +
				" aro_thumbnailURL text, " +
				" aro_lastPlayTime text, " +
				" aro_linkAddress text, " +
				" aro_linkMessage text, " +
				" aro_snsMessage text, " +
				" aro_duration text, " +
				" aro_releaseTo text, " +
				" aro_updateTime text, " +
				" aro_shareFlag text, " +
				" aro_publicFlag text," +
				"aro_displayText text," +
				"aro_album text," +
				"aro_songName text," +
				"aro_sendTime text," +
				"aro_historyFlag text," +
				"aro_pushCount text," +
				"aro_sendFlag text," +
				"aro_unreadPushCount text," +
				"aro_names text," +
				"aro_deleteFlag text," +
				"aro_linkOpen text," +
				"aro_artist text," +
				"aro_bownow text," +
				"aro_gps text," +
				"aro_stanlly text," +
				"aro_markerid text)";
        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No case before case 6 ends with break, so each one falls through to the next. Upgrading
		// from version 4 to 7 runs cases 4, 5 and 6: it adds aro_bownow, aro_markerid, aro_gps and
		// aro_stanlly and resets aro_updateTime three times. An old version outside 1 to 6 reaches
		// default and changes nothing.
		switch (oldVersion) {
		case 1:
			String sql1 = "ALTER TABLE tb_aro add aro_publicFlag text";
			db.execSQL(sql1);
			// Sets aro_updateTime on every existing row to a fixed early timestamp; each later
			// case repeats this after adding its own columns.
			String sql2 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql2);
		case 2:
			String sql3 = "ALTER TABLE tb_aro add aro_displayText text";
			db.execSQL(sql3);
			String sql4 = "ALTER TABLE tb_aro add aro_album text";
			db.execSQL(sql4);
			String sql5 = "ALTER TABLE tb_aro add aro_songName text";
			db.execSQL(sql5);
			String sql6 = "ALTER TABLE tb_aro add aro_sendTime text";
			db.execSQL(sql6);
			String sql7 = "ALTER TABLE tb_aro add aro_artist text";
			db.execSQL(sql7);
			String sql8 = "ALTER TABLE tb_aro add aro_historyFlag text";
			db.execSQL(sql8);
			String sql11 = "ALTER TABLE tb_aro add aro_linkOpen text";
			db.execSQL(sql11);
			String sql9 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql9);
		case 3:
			String sql12 = "ALTER TABLE tb_aro add aro_pushCount text";
			db.execSQL(sql12);
			String sql13 = "ALTER TABLE tb_aro add aro_unreadPushCount text";
			db.execSQL(sql13);
			String sql14 = "ALTER TABLE tb_aro add aro_sendFlag text";
			db.execSQL(sql14);
			String sql15 = "ALTER TABLE tb_aro add aro_names text";
			db.execSQL(sql15);
			String sql16 = "ALTER TABLE tb_aro add aro_deleteFlag text";
			db.execSQL(sql16);
			String sql20 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql20);
		case 4:
			String sql17 = "ALTER TABLE tb_aro add aro_bownow text";
			db.execSQL(sql17);
			String sql18 = "ALTER TABLE tb_aro add aro_markerid text";
			db.execSQL(sql18);
			String sql19 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql19);
		case 5:
			String sql21 = "ALTER TABLE tb_aro add aro_gps text";
			db.execSQL(sql21);
			String sql22 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql22);
		case 6:
			String sql23 = "ALTER TABLE tb_aro add aro_stanlly text";
			db.execSQL(sql23);
			String sql24 = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
			db.execSQL(sql24);
			break;
		default:
			break;
		}
		// Runs after the switch, so upgrades from versions 1 and 2 also remove every tb_aro row
		// whose aro_type is 4.
		if (oldVersion < 3) {
			String sql99 = "delete from tb_aro where aro_type is 4";
			db.execSQL(sql99);
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Closes only the cached handle, so a subclass that overrides this must call super.close() to
	 * release it.
	 */
	public void close() {
		if (database != null) {
			database.close();
		}
	}

}
