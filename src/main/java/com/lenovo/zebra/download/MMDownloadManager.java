/*
 * Keeps a queue of video downloads as rows in a content provider and decides which one the native
 * downloader (MMDownloadNative) fetches. Rows are either offline items (download_type 0), queued
 * by the user, or auto items (download_type 1). This class writes their status as waiting (1),
 * running (2) or complete (8). startDownload starts the playing video's download at once and
 * pauses or drops other running items; startDownloadNext later resumes the last paused item or the
 * oldest waiting one, but only while nothing plays and the last_downloading_id preference is -1.
 * State shared between calls lives in the playing flag and in the cur_playing_id,
 * last_downloading_id and last_paused_id preference keys. Every UI notification goes through
 * postMessage to the listener on a background handler thread, so init and setmListener must be
 * called first.
 */
package com.lenovo.zebra.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.zebra.MMDownload;
import com.lenovo.zebra.MMMedia;
import com.lenovo.zebra.MMVideoFrom;
import com.lenovo.zebra.MMVideoSite;
import com.lenovo.zebra.MMVideoType;
import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMDeviceUtils;
import com.lenovo.zebra.utils.MMSharedPreferencesHelper;
import com.lenovo.zebra.utils.MMUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MMDownloadManager {

    // 私有内部类, 封装selection和selectionArgs
    private static final class MMSelection {

        /**
         * Left null when no conditions are given, so a query or delete with it carries no WHERE
         * clause and covers every row; selectionArgs holds one value for each '?' in selection, in
         * the same order.
         */
        public String selection = null;

        public String[] selectionArgs = null;

    }

    /**
     * Created lazily under the class lock in getInstance and set back to null by finalize, so one
     * manager and one handler thread exist at a time.
     */
    private static MMDownloadManager INSTANCE;

    private Context mContext;

    private MMNativeListener mListener;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Only startOnlineDownload sets this to true inside the class; it becomes false again only
     * through setPlaying. While it is true, startDownloadNext does nothing and resumeDownload
     * starts nothing.
     */
    private boolean playing = false;

    // 下载线程
    private HandlerThread mHandlerThread;

    // 下载线程的handler
    private Handler mHandler;

    /**
     * Every query, insert, update and delete in this class goes to this single provider URI.
     */
    private Uri mUri;

    // 为下载相关的数据库操作加锁
    private Object mDownloadLock = new Object();

    private MMDownloadManager() {
        super();
        playing = false;
        // The dedicated thread's looper backs mHandler, so every listener callback runs there, one
        // at a time, in the order it was posted.
        mHandlerThread = new HandlerThread(TAG + ".HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mUri = MMDownloadTable.CONTENT_URI;
        // 重置播放视频的下载id为-1
        MMSharedPreferencesHelper.getInstance().putLongValue("cur_playing_id", -1L);
        // Clearing last_downloading_id when the singleton is built lets the first
        // startDownloadNext in a process go ahead, because it only starts work when this key is
        // -1.
        MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
    }

    public static MMDownloadManager getInstance() {
        synchronized (MMDownloadManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new MMDownloadManager();
            }
            return INSTANCE;
        }
    }

    /**
     * Must run before any other public method that reaches the provider, the wifi check or the
     * history helpers, since all of them read mContext, which stays null until this call.
     */
    public synchronized void init(Context context) {
        mContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LogUtils.i(TAG, "finalize() ===> call");
        // Pending callbacks are dropped and the looper is stopped before INSTANCE is cleared, so
        // the next getInstance builds a fresh manager with a new thread.
        synchronized (MMDownloadManager.class) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mHandlerThread.getLooper().quit();
            INSTANCE = null;
        }
    }

    /**
     * 添加离线下载
     * 
     * @param meta
     *            待下载的视频的信息(需要包含完整地址url和电影名)
     * @return 待下载的视频的下载项的id; 失败时返回-1
     */
    public long addDownload(MMMedia meta) {
        // Returns -1 when meta is null, when downloadable fails (the reason is posted there), when
        // the title or URL is empty (posted as 0 with type 5) or when insert fails. A row that
        // queryExistDownloads already matches gives its id back without inserting anything. No
        // download is started here: the new row is an offline item that waits for
        // startDownloadNext.
        LogUtils.i(TAG, "addToDownloadQueue() ===> call");
        long downloadId = -1L;
        if (meta == null) {
            LogUtils.e(TAG, "addToDownloadQueue() ===> invalid context and meta information");
        } else {
            if (downloadable(meta.getId())) {
                String title = meta.getTitle();
                String url = meta.getPlayUrl();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                    LogUtils.e(TAG, "addToDownloadQueue() ===> invalid meta title and url");
                    postMessage(0, meta.getId(), 5);
                } else {
                    // 检查要插入的下载项是否已经存在
                    MMDownload existDownload = queryExistDownloads(meta);
                    if (existDownload != null) {
                        LogUtils.i(TAG, "addToDownloadQueue() ===> " + existDownload.getTitle() + " from " + meta.getSite() + " already exist");
                        // 返回已经存在的下载项id
                        downloadId = existDownload.getDownloadId();
                    } else {
                        // The id is derived from the play URL and the folder from the id;
                        // markAsDownload later derives the id from the play URL the same way to
                        // reach this row.
                        downloadId = MMUtils.generateDownloadId(meta.getPlayUrl());
                        String localPath = MMUtils.generateLocalPath(downloadId);
                        if (!insert(meta, downloadId, 0, localPath, null)) {
                            downloadId = -1L;
                        }
                    }
                }
            }
        }
        return downloadId;
    }

    /**
     * 启动下载
     * 
     * @param meta
     *            待下载的视频的信息(需要包含完整地址url和电影名)
     */
    public void startDownload(MMMedia meta) {
        // Starts the download of the video about to play. An existing match is reused, restarted
        // or replaced depending on its type and status; a new video is inserted first. Every path
        // that starts native work goes through startOnlineDownload, which marks the video as
        // playing and pauses other downloads.
        LogUtils.i(TAG, "startDownload() ===> call");
        if (meta == null) {
            LogUtils.e(TAG, "startDownload() ===> invalid context and media information");
        } else {
            String title = meta.getTitle();
            String playUrl = meta.getPlayUrl();
            String cookie = meta.getCookie();
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(playUrl)) {
                LogUtils.e(TAG, "startDownload() ===> invalid media title and url");
                postMessage(0, meta.getId(), 5);
            } else {
                LogUtils.i(TAG, "startDownload() ===> execute");
                long downloadId = -1L;
                // Placeholder only: both the existing-row and the new-row branch assign a real
                // path before any download starts.
                String local = "unknown";
                // 检查待下载项是否已经存在
                MMDownload download = queryExistDownloads(meta);
                if (download != null) {
                    LogUtils.i(TAG, "startDownload() ===> download already exist");
                    downloadId = download.getDownloadId();
                    local = download.getLocalPath();
                    // 有可能用户删除了本地视频缓存文件导致原路径找不到了
                    if (!new File(local).exists()) {
                        local = MMUtils.generateLocalPath(downloadId);
                        // 更新下载项的本地路径
                        updateDownload(downloadId, "local", local);
                    }
                    LogUtils.i(TAG, "startDownload() ===> download id = (" + downloadId + ")");
                    LogUtils.i(TAG, "startDownload() ===> download status = (" + download.getStatus() + ")");
                    // For an auto item the native task and the row are removed and the row is
                    // inserted again as type 1 under the same id. removeFromDB also deletes the
                    // files under local, and insert recreates the folder. This path skips the
                    // downloadable check.
                    if (download.getDownloadType() == 1) {
                        // 若为自动下载项, 则将其从下载列表中删除后重新插入(注意先删除再插入)
                        MMDownloadNative.getInstance().deleteDownload(downloadId, 0);
                        removeFromDB(download);
                        if (!insert(meta, downloadId, 1, local, null)) {
                            // 插入失败, 直接返回
                            return;
                        }
                    } else {
                        switch (download.getStatus()) {
                            // Running or completed items restart with their stored URL and cookie
                            // and keep their own status, so a completed item is written back as 8,
                            // not 2. This path returns before the wifi and SD card checks.
                            case 2:
                            case 8:
                                // 下载中和下载成功项的url需要从数据库中取
                                playUrl = download.getPlayUrl();
                                cookie = download.getCookie();
                                startOnlineDownload(downloadId, playUrl, cookie, local, download.getStatus());
                                return;

                            default:
                                if (!downloadable(meta.getId())) {
                                    return;
                                }
                                // A status-100 row whose stored URL differs from the media's
                                // current URL is replaced. Passing its add time to insert keeps
                                // the row's place in add_time order, and insert posts no "new
                                // item" message in that case.
                                if (download.getStatus() == 100) {
                                    // 若现存下载项的url与视频当前的url不相等, 则删除原下载项并重新插入
                                    if (!download.getPlayUrl().equals(meta.getPlayUrl())) {
                                        // remove old download item
                                        MMDownloadNative.getInstance().deleteDownload(downloadId, 0);
                                        removeFromDB(download);
                                        // insert new download item(沿用原下载项的生成时间)
                                        if (!insert(meta, downloadId, 0, local, download.getAddTime())) {
                                            // 插入失败, 直接返回
                                            return;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    if (!downloadable(meta.getId())) {
                        return;
                    }
                    downloadId = MMUtils.generateDownloadId(playUrl);
                    LogUtils.i(TAG, "startDownload() ===> add new download (" + downloadId + ")");
                    // 生成文件路径
                    local = MMUtils.generateLocalPath(downloadId);
                    LogUtils.i(TAG, "startDownload() ===> local path = (" + local + ")");
                    // 插入数据库
                    if (!insert(meta, downloadId, meta.getDownloadType(), local, null)) {
                        LogUtils.w(TAG, "startDownload() ===> insert fail");
                        return;
                    }
                }
                // Reached from the default case and from the new-row branch, so the media's own
                // URL and cookie are used and the status is written as running (2).
                startOnlineDownload(downloadId, playUrl, cookie, local, 2);
            }
        }
        LogUtils.i(TAG, "startDownload() ===> end");
    }

    /**
     * 开始下载下一项
     */
    public void startDownloadNext() {
        LogUtils.i(TAG, "startDownloadNext() ===> call");
        // Nothing starts while a video plays; startOnlineDownload has already paused the others,
        // and this method waits until setPlaying(false).
        if (!playing) {
            synchronized (mDownloadLock) {
                LogUtils.i(TAG, "startDownloadNext() ===> execute");
                // -1 means no native download is on record. startNativeDownload sets the key;
                // handleDownload, startAfterNetworkConnected and the constructor clear it.
                long lastDownloadId = MMSharedPreferencesHelper.getInstance().getLongValue("last_downloading_id", -1L);
                LogUtils.i(TAG, "startDownloadNext() ===> last download id = (" + lastDownloadId + ")");
                if (lastDownloadId == -1L) {
                    // 开始下载下一条
                    downloadNext();
                }
            }
        } else {
            LogUtils.w(TAG, "startDownloadNext() ===> cancel for playing");
        }
    }

    /**
     * 网络连接后重新安排下载任务
     * 
     * @param whether
     *            是否为第一次启动; 为true时将所有下载中的项重置为等待下载
     */
    public void startAfterNetworkConnected(boolean whether) {
        // With whether true, running rows are marked waiting (1) in the database. With false,
        // their native tasks are stopped: offline items are only reported as waiting through a
        // posted message, auto items are deleted. Afterwards the queue is restarted unless the
        // playing video's own download was found among the running rows.
        LogUtils.i(TAG, "startAfterNetworkConnected() ===> first time (" + whether + ")");
        List<MMDownload> downloads = queryRunningDownloads();
        boolean vpIsPlaying = false;
        // On a first start cur_playing_id is cleared, so nothing counts as playing and vpIsPlaying
        // stays false; the queue is always restarted below.
        if (whether) {
            // 清除现场
            MMSharedPreferencesHelper.getInstance().putLongValue("cur_playing_id", -1L);
            if (downloads != null) {
                for (MMDownload download : downloads) {
                    updateDownload(download.getDownloadId(), "status", 1);
                }
            }
        } else {
            // 暂停原有的下载任务
            if (downloads != null) {
                long playingId = MMSharedPreferencesHelper.getInstance().getLongValue("cur_playing_id", -1L);
                LogUtils.i(TAG, "startAfterNetworkConnected() ===> playing id (" + playingId + "), playing (" + playing + ")");
                for (MMDownload download : downloads) {
                    // playing为真表明有视频在播放, 但并不一定是当前视频, 所以需要检测当前正在下载的视频的id
                    if (playing && playingId == download.getDownloadId()) {
                        // 当前下载的视频项就是播放视频则继续下载它, 并设置标记
                        LogUtils.i(TAG, "startAfterNetworkConnected() ===> download id (" + download.getDownloadId() + ") is in playing");
                        vpIsPlaying = true;
                        continue;
                    }
                    if (download.getDownloadType() == 0) {
                        // 离线下载项从下载任务中去掉并转为等待
                        LogUtils.i(TAG, "startAfterNetworkConnected() ===> running ---> wait (" + download.getDownloadId() + ") start ");
                        MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                        // Only the message is posted here; the row's status column is not written
                        // by this method.
                        postMessage(1, download.getDownloadId(), 0);
                        LogUtils.i(TAG, "startAfterNetworkConnected() ===> running ---> wait (" + download.getDownloadId() + ") end");
                    } else {
                        // 自动下载项直接删除
                        LogUtils.i(TAG, "startAfterNetworkConnected() ===> remove download (" + download.getDownloadId() + ") start");
                        MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                        removeFromDB(download);
                        LogUtils.i(TAG, "startAfterNetworkConnected() ===> remove download (" + download.getDownloadId() + ") end");
                    }
                }
            }
        }
        // Clearing last_downloading_id is what lets startDownloadNext pass its check; it still
        // does nothing if playing is true.
        if (!vpIsPlaying) {
            // 没有正在播放的下载项时可以启动下载
            MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
            startDownloadNext();
        }
    }

    /**
     * 转为等待下载
     * 
     * @param id
     *            下载id
     */
    public void waitDownload(long id) {
        LogUtils.i(TAG, "waitDownload() ===> call");
        // Stops the native task and posts what 1 with type 1; the row itself is not changed here.
        MMDownloadNative.getInstance().deleteDownload(id, 0);
        postMessage(1, id, 1);
    }

    /**
     * 暂停下载
     * 
     * @param id
     *            下载id
     */
    public void pauseDownload(long id) {
        LogUtils.i(TAG, "pauseDownload() ===> call");
        // Stops the native task and posts what 3 with type 1; the status column is not written
        // here.
        MMDownloadNative.getInstance().deleteDownload(id, 0);
        postMessage(3, id, 1);
    }

    /**
     * 开始下载
     * 
     * @param id
     *            下载id
     */
    public void resumeDownload(long id) {
        LogUtils.i(TAG, "resumeDownload() ===> call");
        // Only offline items (download_type 0) can be resumed; an unknown id or an auto item does
        // nothing and posts nothing.
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "download_id", id,
                "download_type", 0);
        if (downloads != null && downloads.size() > 0) {
            MMDownload download = downloads.get(0);
            if (download != null) {
                if (!MMUtils.isWifiNetwork(mContext)) {
                    // 当前网络不可用
                    postMessage(100, (int) download.getDownloadId(), 1);
                } else {
                    printDownloadLog("startOffDownload()", download);
                    String local = download.getLocalPath();
                    // 有可能用户删除了本地视频缓存文件导致原路径找不到了
                    if (!new File(local).exists()) {
                        local = MMUtils.generateLocalPath(id);
                        // 更新下载项的本地路径
                        updateDownload(id, "local", local);
                    }
                    // 创建本地存放目录
                    MMUtils.createFolder(local);
                    // While a video plays the request is dropped without a message; otherwise
                    // other running offline items are paused first, so only this one runs.
                    if (!playing) {
                        pauseForDownload();
                        startNativeDownload(id, download.getPlayUrl(), download.getCookie(), local, 2);
                    }
                }
            }
        }
    }

    /**
     * 删除下载
     * 
     * @param id
     *            下载id
     */
    public void removeDownload(long id) {
        LogUtils.i(TAG, "removeDownload() ===> call");
        // Stops the native task and posts what 9 with type 1; the row and its files are not
        // deleted here.
        MMDownloadNative.getInstance().deleteDownload(id, 0);
        postMessage(9, id, 1);
    }

    /**
     * 删除所有下载项
     */
    public void removeAllDownload() {
        LogUtils.i(TAG, "removeAllDownload() ===> call");

        // 正在下载的项需要先从native下载中移除
        List<MMDownload> downloadList = queryAllDownloads();
        // Only rows with status 2 have a native task to stop; the rest are simply deleted with the
        // table below.
        if (downloadList != null && downloadList.size() > 0) {
            for (MMDownload download : downloadList) {
                if(download != null && download.getStatus() == 2){
                    MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                }
            }
        }
        // A null selection deletes every row, offline and auto alike, and then the whole video
        // cache folder is emptied, not only the paths stored in the rows.
        int rows = mContext.getContentResolver().delete(mUri, null, null);
        LogUtils.i(TAG, "removeAllDownload() ===> remove (" + rows + ") records.");
        MMUtils.deleteAllFilesOfDirAfterRename(new File(MMDeviceUtils.getInstance().getSDCardPath() + "/zebra/videocache/"));
        postMessage(6, 0L, 1);
    }

    /**
     * 移除所有自动下载项
     */
    public void removeAutoDownloads() {
        // 挑出系统为自动下载生成的下载项并移除它们
        List<MMDownload> downloads = queryAutoDownloads();
        if (downloads != null) {
            for (MMDownload download : downloads) {
                // The auto item backing the video now playing is kept; every other auto row and
                // its files are deleted. Native tasks are not stopped here.
                if (playing && download.getDownloadId() == MMSharedPreferencesHelper.getInstance().getLongValue("cur_playing_id", -1L)) {
                    // 有视频在播放; 并且即将移除的下载项正好为当前播放下载项之时不将其移除
                    continue;
                } else {
                    removeFromDB(download);
                    LogUtils.i(TAG, "removeAutoDownloads() ===> remove (" + download.getTitle() + ") from download manager");
                }
            }
        }
    }

    /**
     * 清除记录
     * 
     * @param downloadId
     *            下载id
     */
    public void removeFromDB(long downloadId) {
        // Looks the row up first because the private removeFromDB needs its local path to delete
        // the cached files; an unknown id does nothing.
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "download_id", downloadId);
        if (downloads != null && downloads.size() > 0) {
            removeFromDB(downloads.get(0));
        }
    }

    /**
     * 清除自动下载项
     */
    public void clearAutoDownload() {
        // On the first run only the cache folder is emptied and the has_started flag is set; rows
        // in the table are left alone in that branch. Later runs delete every auto row and its
        // files.
        if (!MMSharedPreferencesHelper.getInstance().getBooleanValue("has_started", false)) {
            // 若程序是第一次启动则删除所有缓存文件
            MMSharedPreferencesHelper.getInstance().putBooleanValue("has_started", true);
            MMUtils.deleteAllFilesOfDirAfterRename(new File(MMDeviceUtils.getInstance().getSDCardPath() + "/zebra/videocache/"));
        } else {
            // 挑出系统为自动下载生成的下载项并移除它们
            List<MMDownload> downloads = queryAutoDownloads();
            if (downloads != null) {
                for (MMDownload download : downloads) {
                    removeFromDB(download);
                    LogUtils.i(TAG, "clearAutoDownload() ===> clear (" + download.getTitle() + ") from download manager");
                }
            }
        }
    }

    /**
     * 查询影片id指定的离线下载项
     * 
     * @param id
     *            媒资id
     * @return 下载项对象; 若未找到则返回null
     */
    public MMDownload queryByVideoId(long id) {
        // Filters on video id and offline type and keeps the newest row by add_time; null when
        // none matches.
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "video_id", id,
                "download_type", 0);
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    /**
     * 查找电视剧id指定的离线下载项, 注意返回的是下载项对象集
     * 
     * @param id
     *            影片id
     * @return 下载项对象集; 若未找到则返回null
     */
    public List<MMDownload> queryBySerialVideoId(long id) {
        // Same filter as queryByVideoId but returns every match, newest first, so all downloaded
        // episodes of one series come back together; null, not an empty list, when none matches.
        return queryMMDownload(true, "add_time DESC", "video_id", id,
                "download_type", 0);
    }

    /**
     * 按下载id查询下载项
     * 
     * @param id
     *            下载id
     * @return 下载项对象
     */
    public MMDownload queryDownload(long id) {
        // Matches any download type; null when the id is not in the table.
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "download_id", id);
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    /**
     * 查询离线下载项
     * 
     * @return 下载项对象集
     */
    public List<MMDownload> queryAllOffineDownload() {
        // Returns null, not an empty list, when there are no offline rows.
        return queryMMDownload(true, "add_time DESC", "download_type", 0);
    }

    /**
     * 按下载id查询离线下载项
     * 
     * @return 下载项对象
     */
    public MMDownload queryOfflineDownload(long id) {
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "download_id", id,
                "download_type", 0);
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    /**
     * 查找指定状态的离线下载项
     * 
     * @param status
     *            下载状态集
     * @return 下载项对象集
     */
    public List<MMDownload> queryByStatus(int[] status) {
        // Builds pairs for composeSelection's OR form. Example: {1, 2} gives obj = ["status", 1,
        // "status", 2] and the selection "download_type = 0 AND (status = ? OR status = ?)" with
        // args ["1", "2"]. A null or empty array leaves obj null, so the query has no WHERE clause
        // and returns every row of every type.
        Object[] obj = null;
        if (status != null && status.length > 0) {
            obj = new Object[status.length * 2];
            for (int i = 0, len = status.length; i < len; i++) {
                obj[i * 2] = "status";
                obj[i * 2 + 1] = status[i];
            }
        }
        return getMMDownload(true, composeSelection(false, obj), "add_time DESC");
    }

    /**
     * 按下载id查询下载项
     * 
     * @param id
     *            下载id
     * @return 下载项对象
     */
    public MMDownload queryDownloads(long id) {
        // Runs the same query as queryDownload: any download type, first row by newest add_time.
        List<MMDownload> downloads = queryMMDownload(false, "add_time DESC", "download_id", id);
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    /**
     * 将自动下载项标记为离线下载项
     * 
     * @param meta
     *            影片信息对象
     */
    public void markAsDownload(MMMedia meta) {
        if (meta != null) {
            // The id is recomputed from the play URL, as addDownload and startDownload do; if no
            // row has that id the update changes nothing, but the "new item" message 99 is still
            // posted.
            long id = MMUtils.generateDownloadId(meta.getPlayUrl());
            updateDownload(id, "download_type", 0);
            postMessage(99, (int) id, 1);
        }
    }

    /**
     * 增量更新下载记录
     * 
     * @param meta
     *            影片信息对象
     * @param id
     *            下载id
     */
    public void updateHistory(MMMedia meta, long id) {
        LogUtils.i(TAG, "updateHistory(" + id + ")");
        // -1 means the video did not come from a download row, so meta goes to history and the
        // queue is restarted.
        if (id == -1L) {
            // 若当前播放视频不是下载的视频则将其插入到历史中
            if (meta != null) {
                MMUtils.addHistory(mContext, meta);
            }
            startDownloadNext();
        } else {
            // A known id adds history from the stored row and lets handleDownload decide whether
            // the native task keeps running; an id with no row just restarts the queue.
            MMDownload d = queryDownloads(id);
            if (d != null) {
                MMUtils.addHistory(mContext, new MMMedia(d));
                LogUtils.i(TAG, "updateHistory(id, status, auto) <=> (" + id + ", " + d.getStatus() + ", " + d.getDownloadType() + ")");
                handleDownload(id, d);
            } else {
                startDownloadNext();
            }
        }
    }

    /**
     * 更新指定下载id的一系列项
     * 
     * @param id
     *            下载id
     * @param args
     *            key-value对(其中key以String类型处理)
     */
    public void updateDownload(long id, final Object... args) {
        String selection = "download_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        ContentValues cv = new ContentValues();
        // Arguments are read as key, value pairs; an odd count applies none of them, but
        // last_access_time is still written. Example: ("status", 2) gives {status: "2",
        // last_access_time: now}.
        if (args != null && args.length % 2 == 0) {
            for (int i = 0, len = args.length / 2; i < len; i++) {
                // Every value is stored as its toString() text, and a null key or value throws
                // here before the try block.
                cv.put(args[i * 2].toString(), args[i * 2 + 1].toString());
            }
        }
        String currentDateTime = MMUtils.formatDateTime(System.currentTimeMillis());
        cv.put("last_access_time", currentDateTime);
        // Update failures are only logged; callers cannot tell if the row changed.
        try {
            mContext.getContentResolver().update(mUri, cv, selection, selectionArgs);
            LogUtils.i(TAG, "updateDownload(id) <=> selection(" + selection + ")");
        } catch (Exception e) {
            LogUtils.w(TAG, "updateDownload(id) <=> update fail!");
        }
    }

    private void postMessage(final int what, final long code, final int type) {
        // what names the event, arg1 carries the id cast to int (only its low 32 bits) and arg2
        // the reason or type code chosen at each call site.
        final Message msg = new Message();
        msg.what = what;
        msg.arg1 = (int) code;
        msg.arg2 = type;
        // The message is not sent through the Handler's queue; a Runnable hands it to the listener
        // on the handler thread, so mListener must be set before anything is posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mListener.onCallback(msg);
            }
        });
    }

    private boolean downloadable(long videoId) {
        boolean ret = true;
        // Each failure posts what 0 with its own type before returning false: 1 for no wifi, 2 for
        // no SD card, 3 for a full SD card. With wifi and a usable card nothing is posted.
        if (!MMUtils.isWifiNetwork(mContext)) {
            // 当前未连接wifi
            ret = false;
            postMessage(0, videoId, 1);
        } else {
            // SD卡不可用
            if (!MMDeviceUtils.getInstance().isSDCardAvaiable()) {
                ret = false;
                postMessage(0, videoId, 2);
            } else if (MMDeviceUtils.getInstance().isSDCardFull()) {
                // SD卡已满
                ret = false;
                postMessage(0, videoId, 3);
            }
        }
        return ret;
    }

    private void downloadNext() {
        // Only offline rows with status 2 are counted, so a running auto item does not block the
        // queue.
        int runningCount = getCount();
        LogUtils.i(TAG, "downloadNext() ===> running count = (" + runningCount + ")");
        // 当下载的视频项<1时启动新的下载
        if (runningCount < 1) {
            // The last item paused for playback gets priority. The key is cleared before the
            // lookup, so it is tried only once; a completed (8) or missing row falls back to the
            // oldest waiting item.
            long lastPausedId = MMSharedPreferencesHelper.getInstance().getLongValue("last_paused_id", -1L);
            if (lastPausedId != -1L) {
                // 清空
                MMSharedPreferencesHelper.getInstance().putLongValue("last_paused_id", -1L);
                // 下载上次停掉的下载项
                MMDownload download = queryDownloads(lastPausedId);
                if (download != null && download.getStatus() != 8) {
                    LogUtils.i(TAG, "downloadNext() ===> start last paused download (" + lastPausedId + ") start");
                    startOfflineDownload(download);
                    LogUtils.i(TAG, "downloadNext() ===> start last paused download (" + lastPausedId + ") end");
                } else {
                    LogUtils.i(TAG, "downloadNext() ===> last paused download is null");
                    // 开始下一条下载任务
                    downloadWait();
                }
            } else {
                LogUtils.i(TAG, "downloadNext() ===> last paused download id is invalid");
                // 开始下一条下载任务
                downloadWait();
            }
        }
    }

    private void downloadWait() {
        // Picks the earliest-added offline item with status 1; nothing starts when none is
        // waiting.
        MMDownload head = queryHead();
        if (head != null) {
            // 启动该任务的下载
            LogUtils.i(TAG, "downloadWait() ===> download next (" + head.getDownloadId() + ") start");
            startOfflineDownload(head);
            LogUtils.i(TAG, "downloadWait() ===> download next (" + head.getDownloadId() + ") end");
        } else {
            LogUtils.i(TAG, "downloadWait() ===> there is no waiting download");
        }
    }

    private void startOnlineDownload(long id, String urlOrId, String cookie, String local, int status) {
        // 记录当前播放的下载项并暂停其他下载项
        MMSharedPreferencesHelper.getInstance().putLongValue("cur_playing_id", id);
        // cur_playing_id is written before pauseForPlay runs, because pauseForPlay reads it to
        // leave the playing item's offline row running.
        playing = true;
        pauseForPlay();
        startNativeDownload(id, urlOrId, cookie, local, status);
    }

    private void startOfflineDownload(final MMDownload media) {
        long id = media.getDownloadId();
        // Without wifi only a message is posted (100 with type 1); the row keeps its status, and
        // last_downloading_id stays -1.
        if (!MMUtils.isWifiNetwork(mContext)) {
            LogUtils.w(TAG, "startOfflineDownload() ===> network invalid");
            // 当前网络不可用
            postMessage(100, (int) media.getDownloadId(), 1);
        } else {
            String local = media.getLocalPath();
            // 有可能用户删除了本地视频缓存文件导致原路径找不到了
            if (!new File(local).exists()) {
                local = MMUtils.generateLocalPath(id);
                // 更新下载项的本地路径
                updateDownload(id, "local", local);
                // 创建本地存放目录
                MMUtils.createFolder(local);
            }
            printDownloadLog("startOfflineDownload()", media);
            // A completed item stays marked 8 while it is handed to the native downloader again;
            // anything else is written as running (2).
            int status = 2;
            if (media.getStatus() == 8) {
                status = 8;
            }
            startNativeDownload(id, media.getPlayUrl(), media.getCookie(), local, status);
        }
    }

    private void startNativeDownload(long id, String urlOrId, String cookie, String local, int status) {
        // Recorded before the native call, so startDownloadNext treats a download as active from
        // here on, even when the call below throws.
        MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", id);
        try {
            MMDownloadNative.getInstance().addDownload(id, urlOrId, cookie, local);
            updateDownload(id, "status", status);
            LogUtils.i(TAG, "startNativeDownload() ===> change (" + id + ")'s download status as " + (status == 8 ? "complete" : "running"));
        } catch (IllegalArgumentException e) {
            postMessage(100, (int) id, 5);
            LogUtils.e(TAG, e.toString());
        }
    }

    private boolean insert(final MMMedia meta, long downloadId, int downloadType, String local, String time) {
        boolean ret = false;
        // status and progress are not written, so a new row gets whatever defaults the provider
        // applies to those columns.
        ContentValues values = new ContentValues();
        values.put("video_id", meta.getId());
        values.put("video_type", meta.getType());
        values.put("video_from", meta.getFrom());
        values.put("video_site", meta.getSite());
        values.put("video_title", meta.getTitle());
        values.put("air_date", meta.getAirDate());
        values.put("cur_episode", meta.getCurEpisode());
        values.put("sub_title", meta.getSubTitle());
        values.put("total_episodes", meta.getTotalEpisodes());
        values.put("web_url", meta.getWebUrl());
        values.put("thumb_url", meta.getThumbUrl());
        values.put("followable", meta.isFollowable());
        values.put("play_url", meta.getPlayUrl());
        values.put("cookie", meta.getCookie());
        values.put("download_id", downloadId);
        values.put("download_type", downloadType);
        values.put("local", local);
        // A non-empty time is kept from a replaced row; otherwise add_time is left to the
        // provider.
        if (!TextUtils.isEmpty(time)) {
            values.put("add_time", time);
        }
        printMetaLog("insert()", meta, downloadId, downloadType, local);
        Uri uri = mContext.getContentResolver().insert(mUri, values);
        if (uri != null) {
            MMUtils.createFolder(local);
            String lastPathSegment = uri.getLastPathSegment();
            LogUtils.i(TAG, "insert() ===> insert new record (" + lastPathSegment + ")success");
            // 新加入的离线下载项通知界面
            if(downloadType == 0 && TextUtils.isEmpty(time)){
                postMessage(99, (int) downloadId, 1);
            }
            // The native layer is told about the new item here; a rejection is posted as 100 with
            // type 5, but the method still returns true because the row exists.
            try {
                MMDownloadNative.getInstance().addDownloadHead(downloadId, meta.getPlayUrl(), meta.getCookie(), local);
            } catch (IllegalArgumentException e) {
                postMessage(100, (int) downloadId, 5);
                LogUtils.e(TAG, e.toString());
            }
            ret = true;
        } else {
            LogUtils.e(TAG, "insert() ===> insert new record failed");

            // The video id is cast to int for the message, as in other calls of postMessage.
            postMessage(0, (int) meta.getId(), 4);
        }
        return ret;
    }
    
    private void pauseForPlay() {
        // 挑出当前正在下载的视频但不包括正在播放的下载项
        List<MMDownload> downloads = queryMMDownload(true, "add_time DESC", "status",
                2);
        if (downloads != null && downloads.size() > 0) {
            // Offline rows other than the playing one are stopped and reported as waiting; auto
            // rows are stopped and deleted with their files whatever their id.
            long id = MMSharedPreferencesHelper.getInstance().getLongValue("cur_playing_id", -1L);
            for (MMDownload download : downloads) {
                if (download.getDownloadType() == 0) {
                    if (id != download.getDownloadId()) {
                        MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                        // Each pass overwrites the key, and the list is in add_time DESC order, so
                        // it ends holding the earliest-added item that was paused.
                        MMSharedPreferencesHelper.getInstance().putLongValue("last_paused_id", download.getDownloadId());
                        // 通知图形界面下载状态变为等待
                        postMessage(1, download.getDownloadId(), 0);
                    }
                } else {
                    // 从自动下载项中删除
                    MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                    removeFromDB(download);
                }
            }
        }
    }

    private void pauseForDownload() {
        // 挑出当前正在下载的离线下载项
        List<MMDownload> downloads = queryMMDownload(true, "add_time DESC", "status", 2,
                "download_type", 0);
        if (downloads != null && downloads.size() > 0) {
            for (MMDownload download : downloads) {
                // As in pauseForPlay, the key ends holding the earliest-added paused item, which
                // downloadNext resumes first.
                MMDownloadNative.getInstance().deleteDownload(download.getDownloadId(), 0);
                MMSharedPreferencesHelper.getInstance().putLongValue("last_paused_id", download.getDownloadId());
                // 通知图形界面下载状态变为等待
                postMessage(1, download.getDownloadId(), 0);
            }
        }
    }

    private void removeFromDB(final MMDownload download) {
        if (download != null) {
            String selection = "download_id = ?";
            String[] selectionArgs = { String.valueOf(download.getDownloadId()) };
            // The files are deleted only when a row was actually removed, so the same object
            // passed twice deletes its files once.
            int rows = mContext.getContentResolver().delete(mUri, selection, selectionArgs);
            LogUtils.i(TAG, "removeFromDB() ===> remove from db (id, rows) <=> (" + download.getDownloadId() + ", " + rows + ")");
            if (rows > 0 && !TextUtils.isEmpty(download.getLocalPath())) {
                // 删除本地缓存文件
                try {
                    File file = new File(download.getLocalPath());
                    MMUtils.deleteAllFilesOfDirAfterRename(file);
                    LogUtils.i(TAG, "removeFromDB() ===> remove from local (" + download.getLocalPath() + ") success");
                } catch (Exception e) {
                    LogUtils.e(TAG, "removeFromDB() ===> remove from local (" + download.getLocalPath() + ") fail");
                    e.printStackTrace();
                }
            } else {
                // delete fail
                LogUtils.e(TAG, "removeFromDB() ===> remove from local (" + download.getLocalPath() + ") fail");
            }
        } else {
            LogUtils.w(TAG, "removeFromDB() ===> invalid download");
        }
    }

    private List<MMDownload> queryAutoDownloads() {
        return queryMMDownload(true, "add_time DESC", "download_type", 1);
    }

    private List<MMDownload> queryRunningDownloads() {
        return queryMMDownload(true, "add_time DESC", "status", 2);
    }

    /**
     * 查询数据库中包含的所有下载项
     * 
     * @return 下载项对象序列
     */
    private List<MMDownload> queryAllDownloads() {
        return queryMMDownload(true, "add_time DESC");
    }

    /**
     * 按照添加时间正序查询第一条等待下载的离线下载项
     * 
     * @return MMDownload对象
     */
    private MMDownload queryHead() {
        // Ascending add_time makes the queue first-in, first-out; only the first row is read.
        List<MMDownload> downloads = queryMMDownload(false, "add_time ASC", "status",
                1, "download_type", 0);
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    private MMDownload queryExistDownloads(MMMedia meta) {
        printMetaLog("queryExistDownloads()", meta, -1L, 1, "unknown");
        List<MMDownload> downloads;
        // 类型12按播出日期匹配, 其他类型按当前剧集匹配
        if (meta.getType() == 12) {
            downloads = queryMMDownload(false, "add_time DESC", "video_id", meta.getId(),
                    "video_type", meta.getType(), "video_site", meta.getSite(), "air_date", meta.getAirDate(),
                    "video_from", meta.getFrom());
        } else {
            downloads = queryMMDownload(false, "add_time DESC", "video_id", meta.getId(),
                    "video_type", meta.getType(), "video_site", meta.getSite(), "cur_episode", meta.getCurEpisode(),
                    "video_from", meta.getFrom());
        }
        if (downloads != null && downloads.size() > 0) {
            return downloads.get(0);
        } else {
            return null;
        }
    }

    private List<MMDownload> queryMMDownload(boolean plural, String order, Object... args) {
        // Conditions are joined with AND. Example: ("download_id", 5, "download_type", 0) gives
        // "download_id = ? AND download_type = ?" with args ["5", "0"]; no conditions gives a null
        // selection and all rows.
        return getMMDownload(plural, composeSelection(true, args), order);
    }

    private void handleDownload(long id, MMDownload d) {
        // An auto item is always dropped, row and files, when history is updated, and the queue
        // moves on.
        if (d.getDownloadType() == 1) {
            // 自动下载项: 删除并开始下载下一条
            MMDownloadNative.getInstance().deleteDownload(id, 0);
            removeFromDB(d);
            // 清空
            MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
            // 开始下载下一条
            startDownloadNext();
        } else if (d.getStatus() == 8) {
            MMDownloadNative.getInstance().deleteDownload(id, 0);
            // 清空
            MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
            // 开始下载下一条
            startDownloadNext();
        } else if (d.getStatus() == 100) {
            MMDownloadNative.getInstance().deleteDownload(id, 0);
            // 清空
            MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
            // 开始下载下一条
            startDownloadNext();
        } else {
            long lastId = MMSharedPreferencesHelper.getInstance().getLongValue("last_paused_id", -1L);
            // Another item paused for playback takes precedence: this one is stopped and reported
            // as waiting, but the queue is not restarted here. If nothing was paused, or this item
            // is the paused one, its download keeps going.
            if (lastId != id && lastId != -1L) {
                // 停止当前下载
                MMDownloadNative.getInstance().deleteDownload(id, 0);
                // 清空
                MMSharedPreferencesHelper.getInstance().putLongValue("last_downloading_id", -1L);
                // 通知图形界面下载状态变为等待
                postMessage(1, id, 1);
            } else {
                LogUtils.i(TAG, "updateHistory() ===> download (" + id + ") contineously");
            }
        }
    }

    // or_and为true时各条件以AND连接; 为false时限定离线下载项, 各条件以OR连接
    private MMSelection composeSelection(boolean or_and, Object... args) {
        MMSelection select = new MMSelection();
        // An odd trailing argument is ignored, and fewer than two arguments leave both fields
        // null.
        int obj = (args == null) ? 0 : args.length;
        if (obj / 2 > 0) {
            select.selectionArgs = new String[obj / 2];
            if (or_and) {
                select.selection = args[0].toString() + " = ?";
                select.selectionArgs[0] = args[1].toString();
                for (int i = 1, len = obj / 2; i < len; i++) {
                    select.selection += " AND " + args[i * 2].toString() + " = ?";
                    select.selectionArgs[i] = args[i * 2 + 1].toString();
                }
            } else {
                // The OR form always adds the offline filter. Example: ("status", 1, "status", 2)
                // gives "download_type = 0 AND (status = ? OR status = ?)".
                select.selection = "download_type = 0";
                select.selection += " AND (" + args[0].toString() + " = ?";
                select.selectionArgs[0] = args[1].toString();
                for (int i = 1, len = obj / 2; i < len; i++) {
                    select.selection += " OR " + args[i * 2].toString() + " = ?";
                    select.selectionArgs[i] = args[i * 2 + 1].toString();
                }
                select.selection += ")";
            }
        }
        return select;
    }

    /**
     * 获取当前正在下载的离线视频数量
     * 
     * @return 当前时间正在下载的视频数量
     */
    private int getCount() {
        int count = 0;
        // Counts running offline rows only; a null cursor or a failed query counts as 0.
        String selection = "status = ? AND download_type = ?";
        String[] args = { String.valueOf(2), String.valueOf(0) };
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(mUri, null, selection, args, null);
            if (c == null) {
                return 0;
            } else {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Each type, source and site code is printed through its own create(...) lookup, so the log
     * shows localized names.
     */
    private void printDownloadLog(String tag, MMDownload d) {
        LogUtils.i(TAG, tag + " <====================================>");
        LogUtils.i(TAG, tag + " ===> download id = (" + d.getDownloadId() + ")");
        LogUtils.i(TAG, tag + " ===> video title = (" + d.getTitle() + ")");
        LogUtils.i(TAG, tag + " ===> video type = (" + MMVideoType.create(d.getType()).getTypeCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> video from = (" + MMVideoFrom.create(d.getFrom()).getFromCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> video site = (" + MMVideoSite.create(d.getSite()).getSiteCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> current episode = (" + d.getCurEpisode() + ")");
        LogUtils.i(TAG, tag + " ===> total episodes = (" + d.getTotalEpisodes() + ")");
        LogUtils.i(TAG, tag + " ===> air date = (" + d.getAirDate() + ")");
        LogUtils.i(TAG, tag + " ===> play url = (" + d.getPlayUrl() + ")");
        LogUtils.i(TAG, tag + " ===> local path = (" + d.getLocalPath() + ")");
        // 不输出cookie内容
        LogUtils.i(TAG, tag + " ===> cookie = (" + (TextUtils.isEmpty(d.getCookie()) ? "" : "***") + ")");
        LogUtils.i(TAG, tag + " <====================================>");
    }

    private void printMetaLog(String tag, MMMedia meta, long downloadId, int type, String local) {
        LogUtils.i(TAG, tag + " <====================================>");
        LogUtils.i(TAG, tag + " ===> video title = (" + meta.getTitle() + ")");
        LogUtils.i(TAG, tag + " ===> video id = (" + meta.getId() + ")");
        LogUtils.i(TAG, tag + " ===> video type = (" + MMVideoType.create(meta.getType()).getTypeCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> video from = (" + MMVideoFrom.create(meta.getFrom()).getFromCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> video site = (" + MMVideoSite.create(meta.getSite()).getSiteCn(mContext) + ")");
        LogUtils.i(TAG, tag + " ===> current episode = (" + meta.getCurEpisode() + ")");
        LogUtils.i(TAG, tag + " ===> total episodes = (" + meta.getTotalEpisodes() + ")");
        LogUtils.i(TAG, tag + " ===> air date = (" + meta.getAirDate() + ")");
        LogUtils.i(TAG, tag + " ===> play url = (" + meta.getPlayUrl() + ")");
        // 不输出cookie内容
        LogUtils.i(TAG, tag + " ===> cookie = (" + (TextUtils.isEmpty(meta.getCookie()) ? "" : "***") + ")");
        LogUtils.i(TAG, tag + " ===> download id = (" + downloadId + ")");
        LogUtils.i(TAG, tag + " ===> download type = (" + type + ")");
        LogUtils.i(TAG, tag + " ===> local path = (" + local + ")");
        LogUtils.i(TAG, tag + " <====================================>");
    }

    private List<MMDownload> getMMDownload(boolean plural, MMSelection select, String order) {
        Cursor cursor = null;
        List<MMDownload> downloads = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, null, select.selection, select.selectionArgs, order);
            // The result is null, never an empty list, when no row matches or the query fails.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // get column index
                downloads = new ArrayList<MMDownload>(cursor.getCount());
                int columnDownloadId = cursor.getColumnIndex("download_id");
                int columnVideoId = cursor.getColumnIndex("video_id");
                int columnVideoType = cursor.getColumnIndex("video_type");
                int columnVideoFrom = cursor.getColumnIndex("video_from");
                int columnVideoSite = cursor.getColumnIndex("video_site");
                int columnVideoTitle = cursor.getColumnIndex("video_title");
                int columnAirDate = cursor.getColumnIndex("air_date");
                int columnCurEpisode = cursor.getColumnIndex("cur_episode");
                int columnSubTitle = cursor.getColumnIndex("sub_title");
                int columnTotalEpisodes = cursor.getColumnIndex("total_episodes");
                int columnThumbUrl = cursor.getColumnIndex("thumb_url");
                int columnProgress = cursor.getColumnIndex("progress");
                int columnStatus = cursor.getColumnIndex("status");
                int columnLocal = cursor.getColumnIndex("local");
                int columnFailReason = cursor.getColumnIndex("fail_reason");
                int columnDownloadType = cursor.getColumnIndex("download_type");
                int columnPosition = cursor.getColumnIndex("position");
                int columnDuration = cursor.getColumnIndex("duration");
                int columnPlayUrl = cursor.getColumnIndex("play_url");
                int columnWebUrl = cursor.getColumnIndex("web_url");
                int columnFollowable = cursor.getColumnIndex("followable");
                int columnCookie = cursor.getColumnIndex("cookie");
                int columnLastAccessTime = cursor.getColumnIndex("last_access_time");
                int columnAddTime = cursor.getColumnIndex("add_time");
                // Column indexes are looked up once, before the loop, and reused for every row.
                cursor.moveToFirst();
                // traverse query result
                while (!cursor.isAfterLast()) {
                    long downloadId = cursor.getLong(columnDownloadId);
                    long videoId = cursor.getLong(columnVideoId);
                    int videoType = cursor.getInt(columnVideoType);
                    int videoFrom = cursor.getInt(columnVideoFrom);
                    String videoSite = cursor.getString(columnVideoSite);
                    String videoTitle = cursor.getString(columnVideoTitle);
                    String airDate = cursor.getString(columnAirDate);
                    int curEpisode = cursor.getInt(columnCurEpisode);
                    String subTitle = cursor.getString(columnSubTitle);
                    int totalEpisodes = cursor.getInt(columnTotalEpisodes);
                    String thumbUrl = cursor.getString(columnThumbUrl);
                    int progress = cursor.getInt(columnProgress);
                    int status = cursor.getInt(columnStatus);
                    String local = cursor.getString(columnLocal);
                    String failReason = cursor.getString(columnFailReason);
                    int downloadType = cursor.getInt(columnDownloadType);
                    long position = cursor.getLong(columnPosition);
                    long duration = cursor.getLong(columnDuration);
                    String playUrl = cursor.getString(columnPlayUrl);
                    String webUrl = cursor.getString(columnWebUrl);
                    // Any non-zero stored value reads as followable.
                    boolean followable = cursor.getInt(columnFollowable) == 0 ? false : true;
                    String cookie = cursor.getString(columnCookie);
                    String lastAccessTime = cursor.getString(columnLastAccessTime);
                    String addTime = cursor.getString(columnAddTime);
                    // create list item instance
                    MMDownload download = new MMDownload();
                    download.setId(videoId);
                    download.setType(videoType);
                    download.setFrom(videoFrom);
                    download.setSite(videoSite);
                    download.setTitle(videoTitle);
                    download.setAirDate(airDate);
                    download.setCurEpisode(curEpisode);
                    download.setSubTitle(subTitle);
                    download.setTotalEpisodes(totalEpisodes);
                    download.setWebUrl(webUrl);
                    download.setThumbUrl(thumbUrl);
                    download.setFollowable(followable);
                    download.setPlayUrl(playUrl);
                    download.setCookie(cookie);
                    download.setPosition(position);
                    download.setDuration(duration);
                    download.setDownloadType(downloadType);
                    download.setDownloadId(downloadId);
                    download.setProgress(progress);
                    download.setStatus(status);
                    download.setLocalPath(local);
                    download.setFailReason(failReason);
                    download.setAddTime(addTime);
                    download.setLastTime(lastAccessTime);
                    // add to list
                    downloads.add(download);
                    // With plural false the loop stops after the first row, so callers that want
                    // one item get the first in the requested order.
                    if (plural) {
                        // move to next record
                        cursor.moveToNext();
                    } else {
                        // only get the first record
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloads;
    }

    public MMNativeListener getmListener() {
        return mListener;
    }

    /**
     * Must be set before any method that can post a message, because postMessage calls the
     * listener without a null check.
     */
    public void setmListener(MMNativeListener mListener) {
        this.mListener = mListener;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The only way inside this class to clear the playing state; startDownloadNext and
     * resumeDownload stay blocked until it is called with false.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

}
