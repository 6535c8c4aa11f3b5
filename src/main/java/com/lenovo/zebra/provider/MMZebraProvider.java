package com.lenovo.zebra.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMUtils;

public class MMZebraProvider extends ContentProvider {
	/**
	 * Log tag. getClass() yields the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Opens the database on demand. It stays null until onCreate runs, and both database getters
	 * return null in that case, which every caller checks.
	 */
	private MMZebraDBHelper mDBHelper;

	@Override
	public boolean onCreate() {
		LogUtils.i(TAG, "onCreate()");
		
		if (null == mDBHelper) {
			// The lock is on the class object, so it is shared by all provider instances, not just
			// this one.
			synchronized (MMZebraProvider.class) {
				mDBHelper = new MMZebraDBHelper(getContext());
			}
		}
		
		return false;
	}

	/**
	 * Returns a cursor over the table named by the uri's last segment, with no grouping. It
	 * returns null for a null uri, an empty table name, an unavailable database or any query
	 * error, so callers must handle null.
	 */
	@Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.i(TAG, "query() ===> call");
        Cursor cursor = null;
        
        if (null != uri) {
            String table = uri.getLastPathSegment();
            
            if (!TextUtils.isEmpty(table)) {
                LogUtils.i(TAG, "query() ===> table = " + table);
                
                SQLiteDatabase db = getReadableDatabase();
                
                if (null != db) {
                    cursor = query(db, table, projection, selection, selectionArgs, null, null, sortOrder);
                }
            }
        }
        
        return cursor;
    }
	
	/**
	 * Returns the uri with the new or reused row id appended. It returns null when the uri, table
	 * name, values or database is missing, or when nothing was written.
	 */
	@Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        LogUtils.i(TAG, "insert() ===> call");
        Uri result = null;
        
        if (null != uri) {
            String table = uri.getLastPathSegment();
            
            if (!TextUtils.isEmpty(table)) {
                LogUtils.i(TAG, "insert() ===> table = " + table);
                
                if (null != values) {
                    SQLiteDatabase db = getWritableDatabase();
                    
                    if (null != db) {
                        long id = 0L;
                        String videoId = "";
                        // This counts the rows before this insert happens, and that count drives
                        // the cap checks below.
                        int max = getCount(db, table);
                        
                        LogUtils.i(TAG, "insert() ===> max = " + max);
                        
                        // Each table keeps a limited number of rows; the oldest one is dropped when full
                        if (table.equals("history")) {
                            videoId = values.getAsString("video_id");
                            
                            LogUtils.i(TAG, "insert() ===> video id = " + videoId);
                            
                            String whereClause = "video_id = ?";
                            String[] whereArgs= {
                                videoId
                            };
                            
                            // A history row with the same video_id is refreshed in place: its
                            // last_access_time becomes now. The returned uri carries the existing
                            // _id, read back with the same where clause, so no second row is added
                            // and no cap check runs.
                            if (exist(db, table, whereClause, whereArgs)) {
                                values.put("last_access_time", 
                                        MMUtils.formatDateTime(System.currentTimeMillis()));
                                
                                int count = update(db, table, values, whereClause, whereArgs);
                                
                                if (count > 0) {
                                    result = ContentUris.withAppendedId(uri, DatabaseUtils.longForQuery(db,
                                            "SELECT _id FROM history WHERE " + whereClause, whereArgs));
                                }
                                
                                return result;
                            } else if (max >= 5) {
                                deleteOldest(db, table, "last_access_time");
                            }
                        } else if (table.equals("favorite")) {
                            // favorite is capped at 50 rows and follow at 200, and both drop rows
                            // by add_time.
                            if (max >= 50) {
                                deleteOldest(db, table, "add_time");
                            }
                        } else if (table.equals("follow")) {
                            if (max >= 200) {
                                deleteOldest(db, table, "add_time");
                            }
                        } 
                        
                        // On an exception, id stays 0, so the result below stays null.
                        db.beginTransaction();
                        
                        try {
                            id = insert(db, table, values);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "insert() ===> insert fail!");
                        } finally {
                            db.endTransaction();
                        }
                        
                        LogUtils.i(TAG, "insert() ===> inserted (" + id + ") records");
                        LogUtils.i(TAG, "insert() ===> executed");
                        
                        // SQLiteDatabase.insert returns -1 on failure, and row ids start at 1, so
                        // only a positive id means a row was written.
                        if (id > 0) {
                            LogUtils.i(TAG, "path = " + uri.getPath());
                            result = ContentUris.withAppendedId(uri, id);
                        }
                    }
                }
            }
        }
        
        return result;
    }
	
	 /**
	  * Updates the rows that match the selection in the uri's table and returns how many changed.
	  * It returns 0 on any missing input or database error.
	  */
	 @Override
	    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	        LogUtils.i(TAG, "update() ===> call");
	        int num = 0;
	        
	        if (null != uri) {
	            String table = uri.getLastPathSegment();
	            
	            if (!TextUtils.isEmpty(table)) {
	                LogUtils.i(TAG, "update() ===> table = " + table);

	                SQLiteDatabase db = getWritableDatabase();
	                
	                if (null != db) {
	                    num = update(db, table, values, selection, selectionArgs);
	                }
	            }
	        }
	        
	        return num;
	    }
	 
	 /**
	  * Inserts every non-null entry in one transaction and counts the inserts that did not return
	  * -1. Null entries are skipped and not counted.
	  */
	 @Override
	    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
	        LogUtils.i(TAG, "bulkInsert() ===> call");
	        int num = 0;
	        
	        if (null != uri) {
	            String table = uri.getLastPathSegment();
	            
	            if (!TextUtils.isEmpty(table)) {
	                LogUtils.i(TAG, "bulkInsert() ===> table = " + table);
	                
	                SQLiteDatabase db = getWritableDatabase();
	                
	                if (null != db) {
	                    int l = values.length;
	                    
	                    db.beginTransaction();
	                    
	                    try {
	                        for (int index = 0; index < l; index++) {
	                            if (null != values[index]) {
	                                if (insert(db, table, values[index]) != -1) num++;
	                            }
	                        }
	                        
	                        // This line is reached only if no SQLException escaped the loop.
	                        // Otherwise endTransaction rolls back every insert from this call.
	                        db.setTransactionSuccessful();
	                    } catch (SQLException e) {
	                        LogUtils.e(TAG, "bulkInsert() ===> fail!", e);
	                    } finally {
	                        db.endTransaction();
	                    }
	                    
	                    LogUtils.i(TAG, "bulkInsert() ===> inserted (" + num + ") results");
	                    LogUtils.i(TAG, "bulkInsert() ===> executed");
	                }
	            }
	        }
	        
	        return num;
	    }
	
	 /**
	  * Deletes matching rows and returns the count. The helper opens a transaction nested inside
	  * this one, and Android commits the outer transaction only if every nested level was marked
	  * successful.
	  */
	 @Override
	    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
	        LogUtils.i(TAG, "delete() ===> call");
	        int num = 0;
	        
	        if (null != uri) {
	            String table = uri.getLastPathSegment();
	            
	            if (!TextUtils.isEmpty(table)) {
	                LogUtils.i(TAG, "delete() ===> table = " + table);

	                SQLiteDatabase db = getWritableDatabase();
	                
	                if (null != db) {
	                    db.beginTransaction();
	                    
	                    try {
	                        num = delete(db, table, selection, selectionArgs);
	                        db.setTransactionSuccessful();
	                    } catch (SQLException e) {
	                        LogUtils.e(TAG, "delete() ===> fail!", e);
	                    } finally {
	                        db.endTransaction();
	                    }
	                    
	                    LogUtils.i(TAG, "delete() ===> deleted (" + num + ") results");
	                    LogUtils.i(TAG, "delete() ===> executed");
	                }
	            }
	        }
	        
	        return num;
	    }
	 
    /**
     * No MIME type is reported for any uri.
     */
    @Override
    public String getType(Uri uri) {
        LogUtils.i(TAG, "getType()");
        return null;
    }
    
    /**
     * Shared by the public query and by exist(). Any exception is logged and turned into a null
     * result.
     */
    private Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having,
                    sortOrder);
        } catch (IllegalArgumentException ex) {
            LogUtils.e(TAG, "query sql error (" + ex.getMessage() + ")", ex);
        } catch (SQLiteException ex) {
            LogUtils.e(TAG, "query database error!", ex);
        } catch (Exception ex) {
            LogUtils.e(TAG, "query fail!", ex);
        }
        
        return null;
    }
	
	 /**
	  * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
	  */
	 private long insert(SQLiteDatabase db, String table, ContentValues values) {
	     return db.insert(table, null, values);
	 }
	 
    /**
     * Runs one UPDATE in its own transaction. On SQLException the change is rolled back and 0 is
     * returned.
     */
    private int update(SQLiteDatabase db, String table, ContentValues values, String selection,
            String[] selectionArgs) {
        int num = 0;

        db.beginTransaction();
        LogUtils.i(TAG, "update() ===> call");
        
        try {
            num = db.update(table, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtils.e(TAG, "update() ===> fail!", e);
        } finally {
            db.endTransaction();
        }

        LogUtils.i(TAG, "update() ===> updated (" + num + ") records");
        LogUtils.i(TAG, "update() ===> executed");

        return num;
    }
    
    /**
     * Runs one DELETE in its own transaction. num stays 0 if the delete throws.
     */
    private int delete(SQLiteDatabase db, String table, String selection,
            String[] selectionArgs) {
        int num = 0;

        db.beginTransaction();
        LogUtils.i(TAG, "delete() ===> call");
        
        try {
            num = db.delete(table, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtils.e(TAG, "delete() ===> fail!", e);
        } finally {
            db.endTransaction();
        }

        LogUtils.i(TAG, "delete() ===> updated (" + num + ") records");
        LogUtils.i(TAG, "delete() ===> executed");

        return num;
    }
    
    /**
     * COUNT(*) always yields exactly one row, so moveToFirst needs no check. Any error is printed
     * and 0 is returned, which the insert caps treat as an empty table. For a table named a"b, the
     * query becomes SELECT COUNT(*) FROM "a""b".
     */
    private int getCount(SQLiteDatabase db, String table) {
        int count = 0;
        Cursor cursor = null;
        // The table name comes from the caller's uri, so quote it as an identifier
        String sql = "SELECT COUNT(*) FROM \"" + table.replace("\"", "\"\"") + "\"";
        
        try {
            cursor = db.rawQuery(sql, null);
            
            if (null != cursor) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        
        return count;
    }
    
    /**
     * Returns true when at least one row matches. A null cursor from the query helper and an
     * exception both count as no match, so insert() then adds a new row.
     */
    private boolean exist(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        boolean exist = false;
        Cursor cursor = null;
        
        try {
            cursor = query(db, table, null, whereClause, whereArgs, null, null, null);
            
            if (null != cursor && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        
        return exist;
    }
    
    /**
     * Deletes every row whose deleteBy value equals the table's minimum. For example, with
     * add_time values 3, 3 and 7, both rows at 3 are removed. The count taken afterwards only
     * feeds the log.
     */
    private void deleteOldest(SQLiteDatabase db, String table, String deleteBy) {
        db.beginTransaction();
        LogUtils.i(TAG, "deleteOldest() ===> call");
        
        try {
            String sql = "DELETE FROM " + table + " WHERE " + deleteBy + " = " + "("
                    + "SELECT MIN(" + deleteBy + ") FROM " + table + ")";
            
            LogUtils.i(TAG, "deleteOldest() ===> sql = (" + sql + ")");
            
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtils.e(TAG, "deleteOldest() ===> fail!", e);
        } finally {
            db.endTransaction();
        }
        
        int max = getCount(db, table);
        
        LogUtils.i(TAG, "deleteOldest() ===> there are (" + max + ") records exist");
        LogUtils.i(TAG, "deleteOldest() ===> executed");
    }
    
    /**
     * Returns null instead of throwing when the helper is absent or the database cannot be opened.
     * It is synchronized on the instance, like the public methods.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        
        try {
            if (null != mDBHelper) {
                db = mDBHelper.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "unnable to open database file!", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "get readable database fail!", e);
        }
        
        return db;
    }
    
    /**
     * Same contract as getReadableDatabase, but for a writable handle, which every write path
     * needs.
     */
    private synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        
        try {
            if (null != mDBHelper) {
                db = mDBHelper.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "unnable to open database file!", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "get writeable database fail!", e);
        }
        
        return db;
    }
    
    /**
     * The constructor only logs. The database helper is created later, in onCreate.
     */
    public MMZebraProvider() {
		LogUtils.i(TAG, "MMZebraProvider() ===> new constructor");
	}
}
