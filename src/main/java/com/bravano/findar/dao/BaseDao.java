/*
 * SQLiteOpenHelper base for DAOs on the "cocoar2" file, which creates a snapshot table tb_ss and a
 * scan history table tb_aro and brings older schemas up to date by adding columns step by step.
 * Only the Context constructor opens the database and stores the writable handle for subclasses.
 * The other two constructors pass name and version straight through and leave the field null until
 * setDatabase is called.
 */
package com.bravano.findar.dao;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class BaseDao extends SQLiteOpenHelper {
    private final static String DB_NAME = "cocoar2";
    /**
     * Raising this needs a new case in onUpgrade for the old number and the same column in
     * createAroTable; for example, going to 9 needs a case 8, because fresh installs run only
     * onCreate.
     */
    private final static int DB_VERSION = 8;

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
        // Opening here runs onCreate or onUpgrade inside the constructor, on whatever thread
        // builds the DAO, and throws if the file cannot be opened.
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet and builds the newest schema in one go, so
        // new installs never pass through onUpgrade.
        createSnapshotTable(db);
        createAroTable(db);
    }


    /**
     * 创建快照表
     */
    private void createSnapshotTable(SQLiteDatabase db) {
        // SQLite accepts any declared type name, and because far_text contains "TEXT" these
        // columns get TEXT affinity; ss_filename is the primary key, so a plain insert of a second
        // snapshot with the same file name fails.
        final String sql = "create table if not exists tb_ss("
                + "ss_filename far_text primary key not null, "
                + "ss_aro_id far_text  not null, "
                + "ss_generate_time DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + " ss_type integer "
                + ") ";
        db.execSQL(sql);
    }


    /**
     * 创建扫描历史表
     */
    private void createAroTable(SQLiteDatabase db) {
        Log.i("lq", "createAroTable=");
        // A fresh table has the same columns as an upgraded one, but in a different order, since
        // upgrades append columns at the end; read columns by name, not by index.
        final String sql = "create table if not exists tb_aro(" +
                "aro_id far_text primary key not null, " +
                " aro_filename far_text, " +
                "aro_type integer, " +
                "aro_comment far_text, " +
                " aro_fileURL far_text, " +
                " aro_thumbnailURL far_text, " +
                " aro_lastPlayTime far_text, " +
                " aro_linkAddress far_text, " +
                " aro_linkMessage far_text, " +
                " aro_snsMessage far_text, " +
                " aro_duration far_text, " +
                " aro_releaseTo far_text, " +
                " aro_updateTime far_text, " +
                "aro_shareFlag far_text, " +
                "aro_publicFlag far_text," +
                "aro_displayText far_text," +
                "aro_album far_text," +
                "aro_songName far_text," +
                "aro_sendTime far_text," +
                "aro_historyFlag far_text," +
                "aro_pushCount far_text," +
                "aro_sendFlag far_text," +
                "aro_unreadPushCount far_text," +
                "aro_names far_text," +
                "aro_deleteFlag far_text," +
                "aro_linkOpen far_text," +
                "aro_artist far_text," +
                "aro_bownow far_text," +
                "aro_gps far_text," +
                "aro_stanlly far_text," +
                "aro_markerid far_text)";
        db.execSQL(sql);
    }

    /**
     * Example from 4 to 8: case 4 adds aro_bownow and aro_markerid, case 5 adds aro_gps, case 6
     * adds aro_stanlly, case 7 resets aro_updateTime and breaks, and the delete below is skipped
     * because 4 is not below 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i("lq", "oldVersion=" + oldVersion);
        Log.i("lq", "newVersion=" + newVersion);

        String sql = "";
        //各case不加break，从旧版本依次升级到最新版本
        switch (oldVersion) {
            // ADD COLUMN appends the column and leaves it NULL in existing rows; adding a column
            // that already exists makes execSQL throw.
            case 1:
                sql = "ALTER TABLE tb_aro add aro_publicFlag far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            case 2:
                sql = "ALTER TABLE tb_aro add aro_displayText far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_album far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_songName far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_sendTime far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_artist far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_historyFlag far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_linkOpen far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            case 3:
                sql = "ALTER TABLE tb_aro add aro_pushCount far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_unreadPushCount far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_sendFlag far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_names far_text";
                db.execSQL(sql);

                sql = "ALTER TABLE tb_aro add aro_deleteFlag far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            case 4:
                sql = "ALTER TABLE tb_aro add aro_bownow far_text";
                db.execSQL(sql);
                sql = "ALTER TABLE tb_aro add aro_markerid far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            case 5:
                sql = "ALTER TABLE tb_aro add aro_gps far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            case 6:
                sql = "ALTER TABLE tb_aro add aro_stanlly far_text";
                db.execSQL(sql);

                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
            // The step from 7 to 8 adds no column and only resets the update time.
            case 7:
                sql = "update tb_aro set aro_updateTime = '1900-01-01 00:00:00.000'";
                db.execSQL(sql);
                break;
        }

        //删除旧版本中aro_type = ARO_IMAGE的记录
        if (oldVersion < 3) {
            sql = "delete from tb_aro where aro_type is 4";
            db.execSQL(sql);
        }

    }

    /**
     * Null when the object was built with one of the name/version constructors and setDatabase has
     * not been called.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Closes only the handle in the database field and does nothing when it is null; the field
     * still points at the closed handle afterwards.
     */
    @Override
    public void close() {
        if (database != null)
            database.close();
    }
}
