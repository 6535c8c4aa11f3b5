/*
 * Persists the download engine's state in SQLite through EngineDBHelper and returns it as beans,
 * URL lists and JSON strings. In-progress downloads live in download_info as rows keyed by url and
 * thread_id, paused URLs in pause_download_info, finished downloads in end_download_info, and
 * captured images in snapshots. addDownloadTask inserts segment rows, the updateTaskCompleteSize
 * overloads change their sizes, and getTaskProgressByUrl turns them into a percentage. Finished
 * downloads are recorded separately by addCompleteTask, and nothing here moves rows between
 * tables, so deleting from one table leaves the others untouched. Readers catch and log exceptions
 * and fall back to empty or default results, while the insert, update and count-returning delete
 * methods let SQLite exceptions reach the caller.
 */
package com.h3c.DownloadEngine.db;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.h3c.DownloadEngine.entity.DownloadBean;
import com.zalrerix.lelink2.base.FBaseActivity;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineDBOperator {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private final static String LogTag = "Lelink2.LVClipDownloadService";

    /**
     * Each method asks this helper for a database handle on every call and keeps none in a field;
     * closeDb closes it.
     */
    private EngineDBHelper dbHelper;
    /**
     * Shared instance created lazily by getInstance; the public constructor can still build
     * separate instances, each with its own helper.
     */
    private static EngineDBOperator instance = null;

    /**
     * Returns the shared instance, built with the Context of the first call; contexts passed on
     * later calls are ignored.
     */
    public static EngineDBOperator getInstance(Context context){
        if (instance == null){
            instance = new EngineDBOperator(context);
        }

        return instance;
    }

    public EngineDBOperator(Context context){
        dbHelper = new EngineDBHelper(context);
    }

    /**
     * Closes the helper's database.
     */
    public void closeDb(){
        dbHelper.close();
    }

    //添加下载任务信息
    public void addDownloadTask(ArrayList<DownloadBean> downloadBeans){
        // Inserts one download_info row per bean in list order, each as its own statement with no
        // enclosing transaction, so an exception on a later bean leaves the earlier rows in place;
        // an empty list inserts nothing. The icon_url column is written from saveIconUrl, and
        // soft_id from fileId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (DownloadBean downloadBean : downloadBeans) {
            db.execSQL("insert into download_info(url, file_name, total_size, start_pos, end_pos, compelete_size, thread_id, camera_id, camera_name, recorded_at, icon_url, soft_id, file_path, create_time, video_duration, create_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{downloadBean.url, downloadBean.fileName, downloadBean.fileSize, downloadBean.startPosition, downloadBean.endPosition, downloadBean.currentPosition, downloadBean.threadId, downloadBean.camera_id, downloadBean.camera_name, downloadBean.recorded_at, downloadBean.saveIconUrl, downloadBean.fileId, downloadBean.savePath, downloadBean.create_time, downloadBean.video_duration, downloadBean.date});
        }
    }

    //删除下载中任务信息
    public boolean deleteDownloadTaskByUrl(String url){
        // Removes every segment row of the URL and returns true only when at least one row was
        // deleted; an unknown URL returns false.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.delete("download_info","url=?",new String[]{url}) > 0){
            return true;
        }
        return false;
    }

    //判断下载任务是否在数据库中
    public boolean isHasDownloadTaskByUrl(String url){
        Cursor cursor = null;
        // Stays 0 when the query throws, so a database error is reported as the URL not being
        // present.
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select count(*) from download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :" + sql);
            cursor = db.rawQuery(sql, new String[]{url});
            // count(*) yields exactly one row, so column 0 holds the number of segment rows stored
            // for the URL.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }catch (Exception e){
            LogUtil.error(LogTag, "isHasTask Error:" + e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        if (count == 0){
            return false;
        }
        return true;
    }

    //根据url获取任务
    public ArrayList<DownloadBean> getDownloadTaskByUrl(String url){
        // Returns one bean per segment row of the URL; the list is empty when nothing matches or
        // the query fails, and is never null.
        ArrayList<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String sql = "select url, file_name, total_size, start_pos, end_pos, compelete_size, thread_id, camera_id, camera_name, recorded_at, icon_url, soft_id, file_path, create_time, video_duration, create_date from download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :" + sql);
            cursor = db.rawQuery(sql, new String[]{url});
            while (cursor.moveToNext()) {
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.url = cursor.getString(0);
                downloadBean.fileName = cursor.getString(1);
                downloadBean.fileSize = cursor.getLong(2);
                downloadBean.startPosition = cursor.getLong(3);
                downloadBean.endPosition = cursor.getLong(4);
                downloadBean.currentPosition = cursor.getLong(5);
                downloadBean.threadId = cursor.getInt(6);
                downloadBean.camera_id = cursor.getString(7);
                downloadBean.camera_name = cursor.getString(8);
                downloadBean.recorded_at = cursor.getString(9);
                // icon_url is read back into iconUrl, not into saveIconUrl, the field
                // addDownloadTask wrote it from.
                downloadBean.iconUrl = cursor.getString(10);
                downloadBean.fileId = cursor.getString(11);
                downloadBean.savePath = cursor.getString(12);
                downloadBean.create_time = cursor.getInt(13);
                downloadBean.video_duration = cursor.getString(14);
                downloadBean.date = cursor.getInt(15);
                downloadBeans.add(downloadBean);
            }
        }catch (Exception e){
            LogUtil.error(LogTag, "getDownloadTaskByUrl Error:" + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadBeans;
    }

    //获取下载中任务
    public HashMap<String, ArrayList<DownloadBean>> getAllTasks(){
        // Maps each URL to the beans of all its segment rows; the first row of a URL creates its
        // list and later rows append to it.
        HashMap<String, ArrayList<DownloadBean>> result = new HashMap<String, ArrayList<DownloadBean>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            // file_path is not selected here, so savePath is not set on these beans, unlike in
            // getDownloadTaskByUrl.
            cursor = db.rawQuery("select url, file_name, total_size, start_pos, end_pos, compelete_size, thread_id, camera_id, camera_name, recorded_at, icon_url, soft_id, create_time, video_duration, create_date from download_info",null);
            while (cursor.moveToNext()){
                DownloadBean downloadBean = new DownloadBean();

                downloadBean.url = cursor.getString(0);
                downloadBean.fileName = cursor.getString(1);
                downloadBean.fileSize = cursor.getLong(2);
                downloadBean.startPosition = cursor.getLong(3);
                downloadBean.endPosition = cursor.getLong(4);
                downloadBean.currentPosition = cursor.getLong(5);
                downloadBean.threadId = cursor.getInt(6);
                downloadBean.camera_id = cursor.getString(7);
                downloadBean.camera_name = cursor.getString(8);
                downloadBean.recorded_at = cursor.getString(9);
                downloadBean.iconUrl = cursor.getString(10);
                downloadBean.fileId = cursor.getString(11);
                downloadBean.create_time = cursor.getInt(12);
                downloadBean.video_duration = cursor.getString(13);
                downloadBean.date = cursor.getInt(14);
                // Example: rows (u1, thread 0), (u1, thread 1), (u2, thread 0) give {u1: [thread
                // 0, thread 1], u2: [thread 0]}, each list in cursor order.
                if (result.containsKey(downloadBean.url)){
                    result.get(downloadBean.url).add(downloadBean);
                }else {
                    ArrayList<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
                    downloadBeans.add(downloadBean);
                    result.put(downloadBean.url, downloadBeans);
                }
            }
        }catch (Exception e){
            LogUtil.error(LogTag,"getAllTasks Error:" + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    //更新下载任务完成大小
    public void updateTaskCompleteSize(int threadId, long completeSize, String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Changes only the segment matched by both thread_id and url; when no row matches, nothing
        // changes and no error is raised.
        db.execSQL("update download_info set compelete_size=? where thread_id=? and url=?",new Object[]{completeSize, threadId, url});
    }

    /**
     * Rewrites total_size, start_pos and end_pos for each bean's segment, matched on the bean's
     * own url and threadId; compelete_size is left as stored, and a bean with no matching row
     * changes nothing.
     */
    public void updateTaskCompleteSize(ArrayList<DownloadBean> downloadBeans, String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        for (DownloadBean downloadBean: downloadBeans) {
            db.execSQL("update download_info set total_size=?,start_pos=?,end_pos=? where url=? and thread_id=?",new Object[]{downloadBean.fileSize, downloadBean.startPosition, downloadBean.endPosition, downloadBean.url, downloadBean.threadId});
        }
    }

    //获取任务进度

    public int getTaskProgressByUrl(String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        int progress;
        // totalSize starts at -1, so no matching rows, a failed query or a stored total of zero
        // all end in the -1 return below.
        long totalSize = -1, completeSize = 0;
        try{
            String sql = "select compelete_size,total_size from download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :"+sql);
            cursor = db.rawQuery(sql,new String[]{url});
            while(cursor.moveToNext()){
                // Completed bytes are summed across all segment rows, while only the largest
                // total_size is kept rather than adding them up.
                completeSize += cursor.getLong(0);
                if (cursor.getLong(1) > totalSize){
                    totalSize = cursor.getLong(1);
                }
            }
        }catch (Exception e){
            LogUtil.error(LogTag, "getTaskProgressByUrl Error:"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        if (totalSize < 1)
            return -1;
        // Integer percentage truncated toward zero, computed in long before the cast: segments at
        // 300 and 200 bytes with a total of 1000 give (500 * 100) / 1000 = 50.
        progress = (int) ((completeSize * 100) / totalSize);
        return progress;
    }


    //添加暂停状态文件

    public void addPauseFile(String url){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Inserts the URL without checking for an existing row, and SQL errors propagate to the
        // caller.
        db.execSQL("insert into pause_download_info(url) values (?)", new Object[]{url});
    }

    //从暂停任务中删除文件
    public boolean removePauseFileByUrl(String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Deletes every pause row for the URL; true only when at least one row was removed.
        if (db.delete("pause_download_info","url=?",new String[]{url}) > 0){
            return  true;
        }
        return  false;

    }

    //查询是否属于暂停的任务
    public boolean isPauseFile(String url){
        boolean value = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor= null;
        try{
            String sql = "select soft_id from pause_download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :"+sql);
            cursor = db.rawQuery(sql,new String[]{url});
            // Only existence matters: moveToNext is true when at least one pause row matches, and
            // a query error is logged and yields false.
            value = cursor.moveToNext();
        }catch (Exception e){
            LogUtil.error(LogTag,"removePauseFileByUrl Error:"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    //添加完成任务

    public void addCompleteTask(DownloadBean downloadBean){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes one end_download_info row, with icon_url from saveIconUrl and file_path from
        // savePath; the URL's download_info segments are not touched here.
        db.execSQL("insert into end_download_info(url, file_name, file_size, done_time, icon_url, camera_id, camera_name, recorded_at, file_path, soft_id, create_time, video_duration, create_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{downloadBean.url, downloadBean.fileName, downloadBean.fileSize, downloadBean.doneTime, downloadBean.saveIconUrl, downloadBean.camera_id, downloadBean.camera_name, downloadBean.recorded_at, downloadBean.savePath, downloadBean.fileId, downloadBean.create_time, downloadBean.video_duration, downloadBean.date});
    }

    //删除已经完成的任务

    public boolean deleteCompleteTaskByUrl(String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Deletes all finished rows for the URL; true when at least one was removed.
        if (db.delete("end_download_info","url=?",new String[]{url}) > 0){
            return  true;
        }
        return  false;
    }

    public boolean isTaskDone(String url){
        boolean value = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String sql = "select soft_id from end_download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :"+sql);
            cursor = db.rawQuery(sql,new String[]{url});
            // True when at least one finished row exists for the URL; a query error is logged and
            // yields false.
            value = cursor.moveToNext();
        }catch (Exception e){
            LogUtil.error(LogTag,"isTaskDone Error:"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return  value;
    }

    public DownloadBean getCompleteTaskInfoByUrl(String url){
        // Never returns null: with no matching row the caller gets a freshly constructed
        // DownloadBean, and with several rows the loop overwrites the fields, so the last row read
        // wins.
        DownloadBean endDownloadBean = new DownloadBean();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String sql = "select url, file_name, file_size, done_time, icon_url, camera_id, camera_name, recorded_at, file_path, soft_id, create_time, video_duration, create_date from end_download_info where url=?";
            LogUtil.debug(LogTag, "try to execue sql :" + sql);
            cursor = db.rawQuery(sql, new String[]{url});
            while (cursor.moveToNext()) {
                endDownloadBean.url = cursor.getString(0);
                endDownloadBean.fileName = cursor.getString(1);
                endDownloadBean.fileSize = cursor.getLong(2);
                endDownloadBean.doneTime = cursor.getLong(3);
                endDownloadBean.iconUrl = cursor.getString(4);
                endDownloadBean.camera_id = cursor.getString(5);
                endDownloadBean.camera_name = cursor.getString(6);
                endDownloadBean.recorded_at = cursor.getString(7);
                endDownloadBean.savePath = cursor.getString(8);
                endDownloadBean.fileId = cursor.getString(9);
                endDownloadBean.create_time = cursor.getInt(10);
                endDownloadBean.video_duration = cursor.getString(11);
                endDownloadBean.date = cursor.getInt(12);
            }
        }catch (Exception e){
            LogUtil.error(LogTag, "getCompleteTaskInfoByUrl Error:" + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.debug(LogTag, "getCompleteTaskInfoByUrl return with "+endDownloadBean.toString());
        return endDownloadBean;
    }

    /**
     * The where argument is placed verbatim between the parentheses of IN, so the caller passes
     * already-quoted SQL literals: 'a','b' produces url in ('a','b'). Returns true whenever
     * execSQL does not throw, even if no row matched, and false after logging the error.
     */
    public boolean deleteLocalClipsByUrls(String where) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete  from end_download_info where url in (" + where + ")";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql);
            return  true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
        return false;
    }

    /**
     * Same contract as deleteLocalClipsByUrls but matched on camera_id; the caller-built list text
     * goes straight into IN (...).
     */
    public boolean deleteLocalClipsByCameraIds(String where) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete  from end_download_info where camera_id in (" + where + ")";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql);
            return  true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
        return false;
    }

    /**
     * Deletes all finished clips of one camera through a bound parameter; true means no exception
     * was thrown, not that rows were removed.
     */
    public boolean deleteLocalClipsForCamera(String cid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete  from end_download_info where camera_id = ?";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql, new Object[]{cid});
            return  true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
        return false;
    }

    /**
     * Bound-parameter delete for one URL; unlike deleteCompleteTaskByUrl it reports success
     * without looking at how many rows were deleted.
     */
    public boolean deleteLocalClipForUrl(String url){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete  from end_download_info where url = ?";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql, new Object[]{url});
            return  true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
        return false;
    }

    /**
     * Removes finished rows whose file_path equals the argument exactly, returning true whenever
     * no exception is thrown.
     */
    public boolean deleteLocalClipByFilePath(String filePath){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete  from end_download_info where file_path = ?";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql, new Object[]{filePath});
            return  true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
        return false;
    }

    /**
     * Builds a JSON array string of finished clips whose create_date equals the argument, newest
     * create_time first. On a query or JSON error the objects already added are still returned,
     * and with no rows the result is [].
     */
    public String getJSONArrayStringOfLocalClipsForCamera(String createDate){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select  camera_id,camera_name, recorded_at , file_path , icon_url, url, create_time, video_duration, create_date from end_download_info where create_date = ? order by create_time desc";
        JSONArray result = new JSONArray();
        Cursor cursor = null;

        try {
            LogUtil.debug(LogTag, "try to execute sql :"+sql);
            cursor = db.rawQuery(sql,new String[]{createDate});
            while (cursor.moveToNext()){
                JSONObject obj = new JSONObject();
                obj.put("camera_id",cursor.getString(0));
                obj.put("camera_name", cursor.getString(1));
                obj.put("recorded_at", cursor.getString(2));
                obj.put("file_path", cursor.getString(3));
                // The icon_url column is exposed to callers under the key clip_snapshot_url.
                obj.put("clip_snapshot_url", cursor.getString(4));
                obj.put("url", cursor.getString(5));
                obj.put("create_time", cursor.getInt(6));
                obj.put("video_duration", cursor.getString(7));
                obj.put("create_date", cursor.getInt(8));
                result.put(obj);
            }
        }catch (Exception e){
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return result.toString();
    }

    /**
     * Returns one JSON object per distinct create_date, with clips_count as that date's row count.
     * Apart from the count the columns are not aggregated, so SQLite takes camera_id, camera_name,
     * icon_url and the others from one row of each group, and groups are ordered by that row's
     * create_time.
     */
    public String getJSONArrayStringOfLocalClipsGroupByCamera(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        JSONArray result = new JSONArray();

        String sql = "select count(1), camera_id, camera_name, icon_url, create_time, video_duration, create_date from end_download_info group by create_date order by create_time desc";

        Cursor cursor = null;

        try {
            LogUtil.debug(LogTag, "try to execute sql :"+ sql);
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext()){
                JSONObject obj = new JSONObject();
                obj.put("clips_count",cursor.getInt(0));
                obj.put("camera_id",cursor.getString(1));
                obj.put("camera_name", cursor.getString(2));
                obj.put("clip_snapshot_url", cursor.getString(3));
                obj.put("create_time", cursor.getInt(4));
                obj.put("video_duration", cursor.getString(5));
                obj.put("create_date", cursor.getInt(6));
                result.put(obj);
            }
        }catch (Exception e){
            LogUtil.error(LogTag, "execute sql select count(1), camera_id, camera_name, icon_url, create_time, video_duration, create_date from end_download_info group by create_date order by create_time desc" + "failed :" + e.toString());
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return result.toString();
    }

    //完成任务列表

    public List<DownloadBean> getAllCompleteTask(){
        // Lists every finished download, most recent done_time first; the list is empty when there
        // are no rows or the query fails.
        List<DownloadBean> list = new ArrayList<DownloadBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try{
            String sql = "select url, file_name, file_size, done_time, icon_url, camera_id,camera_name, recorded_at, file_path, soft_id, create_time, video_duration, create_date from end_download_info order by done_time desc";
            LogUtil.debug(LogTag, "try to execue sql :" + sql);
            cursor = db.rawQuery(sql,null);
            DownloadBean downloadBean = null;
            while (cursor.moveToNext()){
                downloadBean = new DownloadBean();
                downloadBean.url = cursor.getString(0);
                downloadBean.fileName = cursor.getString(1);
                downloadBean.fileSize = cursor.getLong(2);
                downloadBean.doneTime = cursor.getLong(3);
                downloadBean.iconUrl = cursor.getString(4);
                downloadBean.camera_id = cursor.getString(5);
                downloadBean.camera_name = cursor.getString(6);
                downloadBean.recorded_at = cursor.getString(7);
                downloadBean.savePath = cursor.getString(8);
                downloadBean.fileId = cursor.getString(9);
                downloadBean.create_time = cursor.getInt(10);
                downloadBean.video_duration = cursor.getString(11);
                downloadBean.date = cursor.getInt(12);
                list.add(downloadBean);
            }
        }catch (Exception e){
            LogUtil.error(LogTag,"getAllComplieteTask Error:"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Request code passed to requestPermissions; Android hands it back to the Activity's
     * permission result callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, while only WRITE_EXTERNAL_STORAGE is
     * checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Asks for the storage permissions only when write access is not yet granted. The request is
     * asynchronous, so the method returns before the user answers.
     */
    public static void verifyStoragePermissions(Activity activity) {
         int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
      }
   }

    public List<String> getAllDownloadUrls(boolean filterDone){
        List<String> list ;
        // Without write permission, it asks through the activity at index 0 of FBaseActivity's
        // stack and returns an empty list at once; URLs are only read on a call made after the
        // grant.
        int permission = ActivityCompat.checkSelfPermission(AppContextHolder.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) FBaseActivity.getActivityStack().get(0), PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            list = new ArrayList<>();
            return list;
        }else {
            list = new ArrayList<>();
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try{
            // distinct removes duplicates only within each query, so with filterDone false a URL
            // present in both tables appears twice, with in-progress URLs listed first.
            String sql = "select distinct url  from download_info";
            LogUtil.debug(LogTag, "try to execue sql :" + sql);
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext()){
                list.add(cursor.getString(0));

            }
            // Closed here because the variable is reassigned below; the finally block then closes
            // whichever cursor it holds last.
            cursor.close();

            if(!filterDone){
                sql = "select distinct url  from end_download_info";
                LogUtil.debug(LogTag, "try to execue sql :" + sql);
                cursor = db.rawQuery(sql,null);
                while (cursor.moveToNext()){
                    list.add(cursor.getString(0));

                }
                cursor.close();
            }
        }catch (Exception e){
            LogUtil.error(LogTag,"getAllComplieteTask Error:"+e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns a JSON array string with one object per create_date of the snapshots table and
     * snapshots_count as that date's row count; it is [] when the table is empty or the query
     * fails.
     */
    public String getCapturedImagesGroupByCamera() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 按 create_date 分组，非聚合列取自组内的某一行
        String sql = "select count(1), camera_id, camera_name, file_path, content_uri, create_time, create_date from snapshots group by create_date order by create_time desc";

        JSONArray result = new JSONArray();
        Cursor cursor = null;
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("snapshots_count", cursor.getInt(0)); // 按时间聚合的图片数量
                obj.put("camera_id", cursor.getString(1));
                obj.put("camera_name", cursor.getString(2));
                obj.put("file_path", cursor.getString(3));
                obj.put("content_uri", cursor.getString(4));
                obj.put("create_time", cursor.getInt(5));
                obj.put("create_date", cursor.getInt(6));
                result.put(obj);
            }
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result.toString();
    }

    /**
     * Lists the snapshots of one create_date, newest create_time first, including each row's _id.
     * Both branches build the same query, so an empty or null date only changes the bound value.
     */
    public String getCapturedImagesForCamera(String createDate) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql;
        if (TextUtils.isEmpty(createDate)) {
            sql = "select _id, camera_id, camera_name, file_path, content_uri, create_time, create_date from snapshots where create_date = ? order by create_time desc";
        } else {
            sql = "select _id, camera_id, camera_name, file_path, content_uri, create_time, create_date from snapshots where create_date = ? order by create_time desc ";
        }
        JSONArray result = new JSONArray();
        Cursor cursor = null;

        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            // A null createDate is bound as the empty string, so the bind array never holds null.
            cursor = db.rawQuery(sql, new String[]{createDate == null ? "" : createDate});
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("_id", cursor.getInt(0));
                obj.put("camera_id", cursor.getString(1));
                obj.put("camera_name", cursor.getString(2));
                obj.put("file_path", cursor.getString(3));
                obj.put("content_uri", cursor.getString(4));
                obj.put("create_time", cursor.getInt(5));
                obj.put("create_date", cursor.getInt(6));
                result.put(obj);
            }
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result.toString();
    }

    /**
     * The where text goes into IN (...) exactly as given, as in deleteLocalClipsByUrls; failures
     * are logged and nothing is returned to the caller.
     */
    public void deleteCapturedImageByCameraIds(String where) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from snapshots where camera_id in (" + where + ")";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        }
    }

    /**
     * Deletes every snapshot row of one camera through a bound parameter; errors are logged and
     * swallowed.
     */
    public void deleteCapturedImagesForCamera(String cid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from snapshots where camera_id = ?";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql, new Object[]{cid});
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
        }
    }

    /**
     * Removes snapshot rows whose file_path equals the argument exactly; errors are only logged.
     */
    public void deleteCapturedImage(String filepath) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from snapshots where file_path = ?";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql, new Object[]{filepath});
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
        }
    }

    /**
     * The caller supplies the _id list text, for example 3,5,8 giving _id in (3,5,8); these are
     * the _id values getCapturedImagesForCamera returns.
     */
    public void deleteCaptureImageByIDs(String where){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from snapshots where _id  in (" + where + ")";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
        }

    }

    /**
     * File paths must arrive already quoted as SQL string literals and separated by commas,
     * because the text is inserted into IN (...) unchanged.
     */
    public void deleteCaptureImageByFilepaths(String where) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from snapshots where file_path  in (" + where + ")";
        try {
            LogUtil.debug(LogTag, "try to execute sql :" + sql);
            db.execSQL(sql);
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + sql + "failed :" + e.toString());
        } finally {
        }

    }

    /**
     * Stores one snapshot row, binding timestamp as a long into create_time and date into
     * create_date. Returns true after a successful insert, and false after logging if the insert
     * throws.
     */
    public boolean addCapturedImage(String cid, String cameraName, String filePath, String contentUri, long timestamp, int date) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String imageSnapshotSql = "insert into snapshots(camera_id, camera_name, file_path, content_uri, create_time, create_date)" +
                " values (?,?,?,?,?,?)";
        Object[] bindArgs = new Object[]{cid, cameraName, filePath, contentUri, timestamp, date};

        try {
            LogUtil.debug(LogTag, "try to execute sql :" + imageSnapshotSql);
            db.execSQL(imageSnapshotSql, bindArgs);
            return true;
        } catch (Exception e) {
            LogUtil.error(LogTag, "execute sql " + imageSnapshotSql + "failed :" + e.toString());
        }
        return false;
    }

}
