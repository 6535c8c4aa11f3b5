/*
 * Exposes the download table through a ContentProvider backed by MMDownloadDBHelper. Each data
 * operation checks its arguments, gets a readable or writable database (null if opening fails) and
 * hands off to a private helper of the same name. That helper runs the statement in its own
 * transaction, logs SQL errors and returns a neutral value instead of throwing. The URI is only
 * null-checked and used to build the insert result, and every call targets the download table
 * whatever the URI's path. The data operations are synchronized on the provider instance.
 */
package com.lenovo.zebra.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.lenovo.zebra.utils.LogUtils;

public class MMDownloadProvider extends ContentProvider {
	
	private final String TAG = getClass().getSimpleName();
	
	private MMDownloadDBHelper mDBHelper;
	
    public MMDownloadProvider() {
    	LogUtils.i(TAG, "MMDownloadProvider() new constructor");
    }

	@Override
    public boolean onCreate() {
		LogUtils.i(TAG, "onCreate()");
		// The helper only records the context here; the database file opens on the first
		// getReadableDatabase or getWritableDatabase call.
		if(mDBHelper == null) {
    		synchronized (MMDownloadProvider.class) {
    			mDBHelper = new MMDownloadDBHelper(getContext());
			}
		}
	    return false;
    }

	@Override
    public synchronized String getType(Uri uri) {
		LogUtils.i(TAG, "getType()");
	    return null;
    }

	@Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
		LogUtils.i(TAG, "query()");
		// A null database makes db.query throw, and the helper's general catch turns that into a
		// null cursor, as it does for bad SQL.
		return query(uri, projection, selection, selectionArgs, 
				sortOrder, "download", getReadableDatabase());
    }

	@Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
		LogUtils.i(TAG, "insert() start");
		Uri uri1 = null;
		if(uri != null && values != null) {
			long ret = 0;
			SQLiteDatabase db = getWritableDatabase();
			if(db != null) {
				// The helper opens a nested transaction inside this one; on Android, a nested
				// transaction that ends without success makes the outer one roll back too.
				db.beginTransaction();
				try {
					ret = insert(uri, values, "download", db);
					db.setTransactionSuccessful();
				} catch (SQLiteException e) {
					LogUtils.e(TAG, "insert() ===> insert fail!");
				} finally {
					db.endTransaction();
				}
				LogUtils.i(TAG, "insert() ===> inserted (" + ret + ") record");
				LogUtils.i(TAG, "insert() end");
				// SQLiteDatabase.insert returns the new rowid or -1 on failure, and ret stays 0 if
				// an exception was caught, so only a positive rowid yields a URI; otherwise null
				// is returned.
				if(ret > 0) {
					LogUtils.i(TAG, "path = " + uri.getPath());
					// Example: "content://<authority>/download" and rowid 7 give
					// "content://<authority>/download/7".
					uri1 = ContentUris.withAppendedId(uri, ret);
				}
			}
		}
	    return uri1;
    }

	@Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		LogUtils.i(TAG, "bulkInsert()");
		if(uri != null && values != null) {
			SQLiteDatabase db = getWritableDatabase();
			if(db != null) {
				// The count returned is the array length, even when null entries are skipped or an
				// insert fails; for example, three values with one null still report 3.
				int numValues = values.length;
        		db.beginTransaction();
        		try {
    				for (int i = 0; i < numValues; i++) {
    					if(values[i] != null) {
    						insert(uri, values[i], "download", db);
					    }
				    }
    				db.setTransactionSuccessful();
    			} catch(SQLiteException e) {
    				LogUtils.e(TAG, "bulkInsert() ===> bulk insert fail!");
    				return numValues;
    			} finally {
        			db.endTransaction();
    		    }
    			return numValues;
		    }
		}
	    return 0;
    }

	@Override
    public synchronized int update(Uri uri, ContentValues values, 
    		String selection, String[] selectionArgs) {
		LogUtils.i(TAG, "update() start");
		if(uri != null && values != null) {
			SQLiteDatabase db = getWritableDatabase();
			if(db != null) {
				int result = update(values, selection, selectionArgs, "download", db);
				LogUtils.i(TAG, "update() ===> updated (" + result + ") results");
				LogUtils.i(TAG, "update() end");
				return result;
			}
		}
	    return 0;
    }

	@Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		LogUtils.i(TAG, "delete() start");
		if(uri != null) {
			SQLiteDatabase db = getWritableDatabase();
			if(db != null) {
				int deleteResult = delete(uri, selection, selectionArgs, "download", db);
                LogUtils.i(TAG, "delete() ===> deleted (" + deleteResult + ") results");
                LogUtils.i(TAG, "delete() end");
				return deleteResult;
			}
		}
	    return 0;
    }
	
	/**
	 * Every error is logged and becomes a null cursor, so the caller cannot tell a bad selection
	 * from an unopened database.
	 */
	private Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder, String table, SQLiteDatabase db) {
    	try {
			return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, "query sql error (" + e.getMessage() + ")", e);
		} catch (SQLiteException e) {
			LogUtils.e(TAG, "query database error!", e);
		} catch (Exception e) {
			LogUtils.e(TAG, "query fail!", e);
		}
        return null;
	}

    /**
     * Returns the rowid from SQLiteDatabase.insert, -1 when it rejects the row, or 0 when an
     * SQLException is caught here.
     */
    private long insert(Uri uri, ContentValues values, String table, SQLiteDatabase db) {
    	long insertedFlag = 0;
    	db.beginTransaction();
    	try {
    		insertedFlag = db.insert(table, null, values);
    		db.setTransactionSuccessful();
    	} catch (SQLException e) {
    		LogUtils.e(TAG, "insert fail!", e);
    	} finally {
			db.endTransaction();
		}
    	return insertedFlag;
    }
    
    /**
     * Returns the number of rows changed, or 0 on error; a null selection updates every row.
     */
    private int update(ContentValues values, String selection, 
    		String[] selectionArgs, String table, SQLiteDatabase db) {
    	int updatedFlag = 0;
    	db.beginTransaction();
    	try {
    		updatedFlag = db.update(table, values, selection, selectionArgs);
    		db.setTransactionSuccessful();
    	} catch (SQLException e) {
    		LogUtils.e(TAG, "update fail!", e);
    	} finally {
			db.endTransaction();
		}
    	return updatedFlag;
    }
    
    /**
     * Returns the number of rows removed, or 0 on error; a null selection deletes every row of the
     * table.
     */
    private int delete(Uri uri, String selection, 
    		String[] selectionArgs, String table, SQLiteDatabase db) {
    	int deletedFlag = 0;
    	db.beginTransaction();
    	try {
    		deletedFlag = db.delete(table, selection, selectionArgs);
    		db.setTransactionSuccessful();
    	} catch (SQLException e) {
    		LogUtils.e(TAG, "delete fail!", e);
    	} finally {
			db.endTransaction();
		}
    	return deletedFlag;
    }
    
    /**
     * Returns null when the helper is missing or the file cannot be opened, and logs the error
     * instead of throwing it.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
    	SQLiteDatabase mDatabase = null;
		try {
			if(mDBHelper != null) {
				mDatabase = mDBHelper.getReadableDatabase();
			}
		} catch(SQLiteException e) {
			LogUtils.e(TAG, "unnable to open database file!", e);
		} catch(Exception e) {
			LogUtils.e(TAG, "get readable database fail!", e);
		}
		return mDatabase;
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
    	SQLiteDatabase mDatabase = null;
		try {
			if(mDBHelper != null) {
				mDatabase = mDBHelper.getWritableDatabase();
			}
		} catch(SQLiteException e) {
			LogUtils.e(TAG, "unnable to open database file!", e);
		} catch(Exception e) {
			LogUtils.e(TAG, "get writeable database fail!", e);
		}
		return mDatabase;
    }
}
