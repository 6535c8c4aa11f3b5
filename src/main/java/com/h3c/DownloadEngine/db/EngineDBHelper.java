/*
 * Opens and maintains the SQLite database of the download engine, kept as download.db in the app's
 * files folder, with four tables: in-progress download segments, paused downloads, finished
 * downloads and snapshots. onCreate builds each table, and an index on url for the three download
 * tables, with "if not exists", so it can be run again over an existing database and only adds
 * what is missing. onUpgrade brings a version 1 database forward by adding the newer columns
 * inside one transaction, using checkColumnExist so no column is added twice. Any other starting
 * version, or a failed version 1 upgrade, falls through to onCreate.
 */
package com.h3c.DownloadEngine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * The DATABASE_NAME TABLE_NAME: download_info, end_download_info,
 * pause_download_info, snapshots.
 * 
 */
public class EngineDBHelper extends SQLiteOpenHelper {

    /**
     * The DATABASE_NAME.
     */
    private static final String DATABASE_NAME = "download.db";


    /**
     * The Constant DATABASE_VERSION.
     */

    private static final int DATABASE_VERSION = 2;


    /**
     * Instantiates a new engine db helper.
     * 
     * @param context
     *            the context
     */
    public EngineDBHelper(Context context) {
        // The database file lies in the app's private files folder (the database folder's
        // download.db belongs to the player's downloads), and the schema is version 2.
        super(context, new File(context.getFilesDir(), DATABASE_NAME).getPath(), null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no schema yet, and also called
     * directly from onUpgrade, which is why every statement uses "if not exists".
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建表格
        // 没有下载完成的数据库表格
        String sql = "create table if not exists download_info(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "url char, file_name char, total_size bigint, start_pos bigint, "
                + "end_pos bigint, compelete_size bigint, thread_id integer, soft_id char, "
                + "icon_url char, camera_id char, camera_name char, recorded_at char, file_path char, create_time long, video_duration char, create_date integer)";
        // download_info holds one row per download thread segment (start_pos, end_pos,
        // compelete_size, thread_id), so one url can appear in several rows; the url index serves
        // lookups by url.
        sqLiteDatabase.execSQL(sql);
        sql = "create index if not exists idownload on download_info(url)";
        sqLiteDatabase.execSQL(sql);
        // 暂停下载的数据库表格
        sql = "create table if not exists pause_download_info("
                + "_id integer PRIMARY KEY AUTOINCREMENT, url char, soft_id char"
                + ")";
        sqLiteDatabase.execSQL(sql);
        sql = "create index if not exists ipdownload on pause_download_info(url)";
        sqLiteDatabase.execSQL(sql);
        // 下载完成的数据库表格
        sql = "create table if not exists end_download_info("
                + "_id integer PRIMARY KEY AUTOINCREMENT, url char, file_name char, "
                + "file_size bigint, done_time bigint, icon_url char, camera_id char, camera_name char, recorded_at char, file_path char, soft_id char, create_time long, video_duration char, create_date integer"
                + ")";
        sqLiteDatabase.execSQL(sql);
        sql = "create index if not exists iedownload on end_download_info(url)";
        sqLiteDatabase.execSQL(sql);
        // snapshots gets no index; nothing here queries it by a key other than its _id.
        sql = "create table if not exists snapshots(_id integer PRIMARY KEY AUTOINCREMENT, camera_id char, camera_name char, file_name char, file_path char, content_uri char, create_time long, create_date integer)";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * The TAG.
     */
    private String TAG = "SQL Upgrade";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION,
        // so newVersion is greater than oldVersion here.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ".");

        // Only version 1 has an in-place upgrade; every other oldVersion leaves the switch by the
        // default break and reaches onCreate.
        switch (oldVersion) {
            case 1:
                if (newVersion > 1) {
                    // All the ALTER TABLE steps share one transaction, so a failure in any of them
                    // rolls back every column added before it.
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion1(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        // The break runs after the finally block has ended the transaction without
                        // success, so the changes roll back and control leaves the switch to
                        // onCreate, which only creates tables that are missing.
                        break;
                    } finally {
                        db.endTransaction();
                    }
                    // After a successful upgrade onCreate is skipped; the tables already exist and
                    // now have the added columns.
                    return;
                }
                return;
            default:
                break;
        }
        onCreate(db);
    }

    /**
     * Adds create_time, video_duration and create_date to download_info and end_download_info, and
     * create_time and create_date to snapshots, each only when checkColumnExist reports it absent,
     * so running it again over an upgraded table changes nothing.
     */
    private void upgradeDatabaseToVersion1(SQLiteDatabase mdDb) {
        if (!checkColumnExist(mdDb, "download_info", "create_time")) {
            mdDb.execSQL("ALTER TABLE download_info ADD COLUMN create_time LONG");
        }

        if (!checkColumnExist(mdDb, "download_info", "video_duration")) {
            mdDb.execSQL("ALTER TABLE download_info ADD COLUMN video_duration CHAR");
        }

        if (!checkColumnExist(mdDb, "download_info", "create_date")) {
            mdDb.execSQL("ALTER TABLE download_info ADD COLUMN create_date INTEGER");
        }

        if (!checkColumnExist(mdDb, "end_download_info", "create_time")) {
            mdDb.execSQL("ALTER TABLE end_download_info ADD COLUMN create_time LONG");
        }

        if (!checkColumnExist(mdDb, "end_download_info", "video_duration")) {
            mdDb.execSQL("ALTER TABLE end_download_info ADD COLUMN video_duration CHAR");
        }

        if (!checkColumnExist(mdDb, "end_download_info", "create_date")) {
            mdDb.execSQL("ALTER TABLE end_download_info ADD COLUMN create_date INTEGER");
        }

        if (!checkColumnExist(mdDb, "snapshots", "create_time")) {
            mdDb.execSQL("ALTER TABLE snapshots ADD COLUMN create_time LONG");
        }

        if (!checkColumnExist(mdDb, "snapshots", "create_date")) {
            mdDb.execSQL("ALTER TABLE snapshots ADD COLUMN create_date INTEGER");
        }
    }

    /**
     * Reports whether tableName has columnName by reading the column names of an empty result; any
     * exception, for example when the table does not exist, is logged and gives false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries every column name of the
            // table, which is all getColumnIndex needs.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            // getColumnIndex returns -1 for a name that is not among the cursor's columns.
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists..." + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception, so no cursor stays
            // open.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
