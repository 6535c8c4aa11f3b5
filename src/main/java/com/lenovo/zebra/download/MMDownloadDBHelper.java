/*
 * Creates and upgrades the SQLite database that keeps one row per download in a single table named
 * download, with video metadata, URLs, local path, progress, status and timestamps. The framework
 * calls onCreate on first open and onUpgrade when the requested version rises, and both paths end
 * in createTable.
 */
package com.lenovo.zebra.download;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MMDownloadDBHelper extends SQLiteOpenHelper {
	
	public MMDownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);
    }

	public MMDownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
	    super(context, name, factory, version, errorHandler);
    }

	/**
	 * Constructor the provider uses: file download.db, the default cursor factory and schema
	 * version 1.
	 */
	public MMDownloadDBHelper(Context context) {
	    super(context, "download.db", null, 1);
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
		createTable(db);
    }
	
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // An upgrade discards every stored row and migrates nothing, so the table is rebuilt empty
	    // under the new schema.
	    db.execSQL("DROP TABLE IF EXISTS download");
	    if(newVersion > oldVersion) {
	    	createTable(db);
	    }
    }
    
    private void createTable(SQLiteDatabase db) {
	    StringBuffer mSQL = new StringBuffer();
		// download_id is the primary key, and a row that omits a column gets that column's
		// default; for example, a new row gets status 1, progress 0, cur_episode 1 and add_time
		// set to the current time.
		mSQL.append("CREATE TABLE ").append("download").append(" (")
		.append("download_id").append(" LONG PRIMARY KEY,")
		.append("video_id").append(" LONG,")
		.append("video_type").append(" INTEGER,")
		.append("video_from").append(" INTEGER DEFAULT 4,")
		.append("video_site").append(" TEXT,")
		.append("video_title").append(" TEXT,")
		.append("air_date").append(" TEXT,")
		.append("position").append(" LONG DEFAULT 0,")
		.append("duration").append(" LONG DEFAULT 0,")
		.append("cur_episode").append(" INTEGER DEFAULT 1,")
		.append("total_episodes").append(" INTEGER DEFAULT 1,")
		.append("sub_title").append(" TEXT,")
		.append("play_url").append(" TEXT,")
		.append("web_url").append(" TEXT,")
		.append("thumb_url").append(" TEXT,")
		.append("local").append(" TEXT,")
		.append("progress").append(" INTEGER DEFAULT 0,")
		.append("status").append(" INTEGER DEFAULT 1,")
		.append("download_type").append(" INTEGER DEFAULT 0,")
		.append("fail_reason").append(" TEXT,")
		.append("followable").append(" INTEGER DEFAULT 0,")
		.append("cookie").append(" TEXT,")
		.append("last_access_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP,")
		.append("add_time").append(" DATETIME DEFAULT CURRENT_TIMESTAMP")
		.append(");");
		db.execSQL(mSQL.toString());
    }
    
}
