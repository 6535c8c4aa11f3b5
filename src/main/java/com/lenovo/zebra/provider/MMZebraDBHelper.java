/*
 * Creates and versions the SQLite database with four tables: version, history, favorite and
 * follow. onCreate builds all four. onUpgrade, for any higher version, drops every table and
 * rebuilds it, so stored rows are discarded rather than migrated. Each create method assembles one
 * CREATE TABLE statement in a StringBuffer and runs it with execSQL. history, favorite and follow
 * share most video columns; history alone adds play_url, position, duration and cookie, and follow
 * leaves out the follow flag.
 */
package com.lenovo.zebra.provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MMZebraDBHelper extends SQLiteOpenHelper {

    public MMZebraDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MMZebraDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Opens zebra.db at schema version 1 with the default cursor factory. SQLiteOpenHelper calls
     * onCreate or onUpgrade lazily, on first database access.
     */
    public MMZebraDBHelper(Context context) {
        super(context, "zebra.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createVersionTable(db);
        createHisoryTable(db);
        createFavoriteTable(db);
        createFollowTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions skip the rebuild. A downgrade never reaches here, since SQLiteOpenHelper
        // routes it to onDowngrade, which by default throws.
        if (newVersion > oldVersion) {
            // IF EXISTS keeps each drop from failing when that table is absent.
            db.execSQL("DROP TABLE IF EXISTS version");
            db.execSQL("DROP TABLE IF EXISTS history");
            db.execSQL("DROP TABLE IF EXISTS favorite");
            db.execSQL("DROP TABLE IF EXISTS follow");
            createVersionTable(db);
            createHisoryTable(db);
            createFavoriteTable(db);
            createFollowTable(db);
        }
    }

    private void createVersionTable(SQLiteDatabase db) {
        StringBuffer mSQL = new StringBuffer();
        // version_code is an INTEGER PRIMARY KEY, so it aliases the rowid, and a second row with
        // the same code is rejected.
        mSQL.append("CREATE TABLE ").append("version").append(" (")
                .append("version_code").append(" INTEGER PRIMARY KEY,")
                .append("version_name").append(" TEXT,")
                .append("download_url").append(" TEXT,")
                .append("context_url").append(" TEXT,")
                .append("started").append(" TEXT,")
                .append("upgrade").append(" TEXT").append(");");
        // execSQL runs this single statement, and it throws if the table already exists, which is
        // why onUpgrade drops the tables before recreating them.
        db.execSQL(mSQL.toString());
    }

    private void createHisoryTable(SQLiteDatabase db) {
        StringBuffer mSQL = new StringBuffer();
        // AUTOINCREMENT keeps _id values from being reused after deletes. The declared type LONG
        // contains no INT substring, so SQLite gives video_id, position and duration NUMERIC
        // affinity. DATETIME columns also get NUMERIC affinity, and CURRENT_TIMESTAMP fills them
        // with UTC text in YYYY-MM-DD HH:MM:SS form.
        mSQL.append("CREATE TABLE ").append("history").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("video_id").append(" LONG,")
                .append("video_from").append(" INTEGER,")
                .append("video_type").append(" INTEGER,")
                .append("video_type_en").append(" TEXT,")
                .append("video_title").append(" TEXT,")
                .append("video_site").append(" TEXT,")
                .append("video_thumb").append(" TEXT,")
                .append("air_date").append(" TEXT,")
                .append("web_url").append(" TEXT,")
                .append("play_url").append(" TEXT,")
                .append("position").append(" LONG DEFAULT 0,")
                .append("duration").append(" LONG DEFAULT 0,")
                .append("cur_eposide").append(" INTEGER DEFAULT 1,")
                .append("video_sub_title").append(" TEXT,")
                .append("total_eposides").append(" INTEGER DEFAULT 1,")
                .append("follow").append(" INTEGER DEFAULT 0,")
                .append("cookie").append(" TEXT,")
                .append("add_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP,")
                .append("last_access_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP")
                .append(");");
        db.execSQL(mSQL.toString());
    }

    private void createFavoriteTable(SQLiteDatabase db) {
        StringBuffer mSQL = new StringBuffer();
        // Same video columns as history, minus play_url, position, duration and cookie. When an
        // insert omits them, follow defaults to 0 and the episode counters to 1.
        mSQL.append("CREATE TABLE ").append("favorite").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("video_id").append(" LONG,")
                .append("video_from").append(" INTEGER,")
                .append("video_type").append(" INTEGER,")
                .append("video_type_en").append(" TEXT,")
                .append("video_title").append(" TEXT,")
                .append("video_site").append(" TEXT,")
                .append("video_thumb").append(" TEXT,")
                .append("air_date").append(" TEXT,")
                .append("web_url").append(" TEXT,")
                .append("cur_eposide").append(" INTEGER DEFAULT 1,")
                .append("video_sub_title").append(" TEXT,")
                .append("total_eposides").append(" INTEGER DEFAULT 1,")
                .append("follow").append(" INTEGER DEFAULT 0,")
                .append("add_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP,")
                .append("last_access_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP")
                .append(");");
        db.execSQL(mSQL.toString());
    }

    private void createFollowTable(SQLiteDatabase db) {
        StringBuffer mSQL = new StringBuffer();
        // Like favorite but without the follow column; rows carry the same episode-counter and
        // timestamp defaults.
        mSQL.append("CREATE TABLE ").append("follow").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("video_id").append(" LONG,")
                .append("video_from").append(" INTEGER,")
                .append("video_type").append(" INTEGER,")
                .append("video_type_en").append(" TEXT,")
                .append("video_title").append(" TEXT,")
                .append("video_site").append(" TEXT,")
                .append("video_thumb").append(" TEXT,")
                .append("air_date").append(" TEXT,")
                .append("web_url").append(" TEXT,")
                .append("cur_eposide").append(" INTEGER DEFAULT 1,")
                .append("video_sub_title").append(" TEXT,")
                .append("total_eposides").append(" INTEGER DEFAULT 1,")
                .append("add_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP,")
                .append("last_access_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP")
                .append(");");
        db.execSQL(mSQL.toString());
    }
}
