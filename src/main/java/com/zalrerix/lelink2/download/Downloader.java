/*
 * Downloads one file over HTTP into a local file by splitting it into byte ranges, each fetched by
 * its own worker thread, and keeps per-range progress in a database so a task can be resumed. The
 * constructor either rebuilds the ranges stored for the URL or creates and stores new ones. When
 * the size is still unknown, it starts a background lookup, and the state becomes 21 only after
 * that lookup succeeds. startDownloader prepares the target and icon files, makes sure the size is
 * known, then starts a HamalThread for each unfinished range. mState, mRunId, mDoneThreadCount and
 * the position counters are shared between the caller and all workers.
 */
package com.zalrerix.lelink2.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.h3c.DownloadEngine.common.DownloaderErrorException;
import com.h3c.DownloadEngine.common.EngineUtil;
import com.h3c.DownloadEngine.common.EngineVariable;
import com.h3c.DownloadEngine.db.EngineDBOperator;
import com.h3c.DownloadEngine.entity.DownloadBean;
import com.zalrerix.lelink2.api.LVAPI;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Downloader {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private final static String LogTag = "Lelink2.LVClipDownloadService";

    /**
     * These locks are static, so they are shared by every Downloader instance: size lookups and
     * progress updates are serialized across all tasks, not just within one.
     */
    private final static byte[] lock_getFileSize = new byte[1];
    private final static byte[] lock_refresh_progress = new byte[1];

    /**
     * Number of byte ranges and worker threads; when a stored task is resumed, it is replaced by
     * the number of ranges loaded from the database.
     */
    private int mThreadCount = 1; // 线程数
    /**
     * Read buffer per worker, 16384 bytes.
     */
    private int bufferSize = 16 * 1024; // 缓存池大小
    /**
     * Whole-task bean whose currentPosition is the sum of bytes done across all ranges;
     * getProgress reads it.
     */
    private DownloadBean mBean; // 下载信息类
    /**
     * Ranges finished in the current run; reset by startDownloader and compared with mThreadCount
     * to detect completion.
     */
    private int mDoneThreadCount = 0;

    /**
     * States set here: -1 initial, -2 after callBackError, 21 once the size is known, 22 running,
     * 23 paused, 24 interrupted, 25 stopped, 26 done.
     */
    private int mState = -1;
    /**
     * Incremented on each start; it is volatile so that workers from an earlier start see the new
     * value and quit.
     */
    private volatile int mRunId = 0;
    /**
     * One bean per range; the initial capacity comes from mThreadCount at field initialisation,
     * which is 1.
     */
    private ArrayList<DownloadBean> mBeans = new ArrayList<DownloadBean>(
            mThreadCount);

    private Context mContext;
    private DownloadEngineCallback mCallback;
    private EngineDBOperator mDBOper;

    /**
     * A background size lookup may still be running when the constructor returns, so the state can
     * remain -1 until it finishes.
     */
    public Downloader(DownloadBean bean, Context context, DownloadEngineCallback callBack)
            throws DownloaderErrorException {
        mBean = bean;
        mContext = context;
        mCallback = callBack;

        mDBOper = EngineDBOperator.getInstance(context);
        if (mDBOper == null) {
            String info = "Downloader错误,可能是EngineDBOperator为Null.";
            callBackError(info);
            throw new DownloaderErrorException(info);
        }

        // An existing record for the same URL is rebuilt rather than re-added, which keeps earlier
        // progress.
        if (mDBOper.isHasDownloadTaskByUrl(bean.url)) {
            getDownloaderInfoFromDB(bean);
        } else {
            addDownloaderInfoToDB(bean);
        }
    }

    public DownloadBean getDownloaderInfo() {
        return mBean;
    }

    public int getDownloaderState() {
        return mState;
    }

    /**
     * Resetting to -1 also zeroes the overall position, so getProgress then reports 0.
     */
    protected void setDownloaderState(int state) {
        this.mState = state;
        if (mState == -1) {
            mBean.currentPosition = 0;
        }
    }

    /**
     * Splits the bean into mThreadCount ranges and stores them. It is allowed only in states -1,
     * -2 and 25, which is why startDownloader can rebuild ranges after a stop or an error.
     */
    private void addDownloaderInfoToDB(DownloadBean bean)
            throws DownloaderErrorException {
        // only an initial, stopped or failed task may be added again
        if (!(mState == 25
                || mState == -2
                || mState == -1)) {
            String info = "这个任务已经加入到数据库中了";
            callBackError(info);
            throw new DownloaderErrorException(info);
        }

        if (mDBOper == null) {
            String info = "addDownloaderInfoToDB错误，可能是EngineDBOperator为Null.";
            callBackError(info);
            throw new DownloaderErrorException(info);
        }

        long fileSize = bean.fileSize;
        // Clears ranges left from an earlier split so that the stored list matches mThreadCount.
        if (mBeans.size() > 0)
            mBeans.clear();
        try {
            if (fileSize > 0) {
                // Returns without storing anything when space is short; hasSpaceInSDCard has
                // already reported the error.
                if (!hasSpaceInSDCard()) {
                    return;
                }
                // Example: fileSize 10 with 3 threads gives T=3 and ranges 0-2 and 3-5, and the
                // last range takes the remainder, 6-9.
                long T = fileSize / mThreadCount;
                for (int i = 0; i < mThreadCount - 1; i++) {
                    DownloadBean subBean = (DownloadBean) bean.clone();
                    subBean.threadId = i;
                    subBean.startPosition = i * T;
                    subBean.endPosition = (i + 1) * T -1;
                    mBeans.add(subBean);
                }
                DownloadBean subBean = (DownloadBean) bean.clone();
                subBean.threadId = mThreadCount - 1;
                subBean.startPosition = (mThreadCount - 1) * T;
                subBean.endPosition = fileSize - 1;
                mBeans.add(subBean);
            } else {
                // With the size unknown, the clones carry no positions; getFileSizeByNetwork fills
                // them in later.
                for (int i = 0; i < mThreadCount - 1; i++) {
                    DownloadBean subBean = (DownloadBean) bean.clone();
                    subBean.threadId = i;
                    mBeans.add(subBean);
                }
                DownloadBean subBean = (DownloadBean) bean.clone();
                subBean.threadId = mThreadCount - 1;
                mBeans.add(subBean);
            }
            mDBOper.addDownloadTask(mBeans);

            // For an unknown size the lookup runs on its own thread, and the state moves to 21
            // only on success.
            if (bean.fileSize > 0) {
                mState = 21;
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        boolean getResult;
                        synchronized (lock_getFileSize) {
                            getResult = getFileSizeByNetwork(mBean);
                        }
                        if (getResult) {
                            mState = 21;
                        } else {
                            LogUtil.error(LogTag, "从网络中获取文件大小失败 1");
                        }
                    }
                }).start();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole-task view from the stored ranges: the position is the sum, the size is
     * the largest stored value, and each metadata field takes the first non-null value found.
     */
    private void getDownloaderInfoFromDB(DownloadBean bean)
            throws DownloaderErrorException {
        if (mDBOper == null) {
            String info = "getDownloaderInfoFromDB Error,May be EngineDBOperator is Null.";
            callBackError(info);
            throw new DownloaderErrorException(info);
        }

        mBeans.clear();

        mBeans = mDBOper.getDownloadTaskByUrl(bean.url);
        // These are reset before summing because mBean arrives with values filled in by the
        // caller.
        mBean.currentPosition = 0;
        mBean.fileSize = 0;
        // mThreadCount follows the stored count, so a resumed task keeps its original split.
        mThreadCount = mBeans.size();

        for (DownloadBean bb : mBeans) {
            mBean.currentPosition += bb.currentPosition;
            if (bb.fileSize > mBean.fileSize) {
                mBean.fileSize = bb.fileSize;
            }

            if (mBean.savePath == null && bb.savePath != null) {
                mBean.savePath = bb.savePath;
            }

            if (mBean.camera_id == null && bb.camera_id != null) {
                mBean.camera_id = bb.camera_id;
            }

            if (mBean.camera_name == null && bb.camera_name != null) {
                mBean.camera_name = bb.camera_name;
            }

            if (mBean.iconUrl == null && bb.iconUrl != null) {
                mBean.iconUrl = bb.iconUrl;
            }

            if (mBean.recorded_at == null && bb.recorded_at != null) {
                mBean.recorded_at = bb.recorded_at;
            }
        }

        // A stored size below 1 means no lookup ever succeeded for this task, so it is retried in
        // the background.
        if (mBean.fileSize < 1) {
            new Thread(new Runnable() {
                public void run() {
                    boolean getResult;
                    synchronized (lock_getFileSize) {
                        getResult = getFileSizeByNetwork(mBean);
                    }
                    if (getResult) {
                        mState = 21;
                    } else {
                        LogUtil.error(LogTag, "从网络中获取文件大小失败 2");
                    }
                }
            }).start();
        } else {
            mState = 21;
        }
    }

    /**
     * Contacts the server only while the size is unknown; otherwise it returns true at once. On
     * 200 or 206 it re-splits the existing range beans in place and stores them. Each failure path
     * reports through callBackError.
     */
    private boolean getFileSizeByNetwork(DownloadBean bean) {
        HttpURLConnection conn = null;
        boolean isGetInfoSucess = true;
        if (bean.fileSize <= 0) {
            try {
                URL url = new URL(bean.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(8 * 1000);

                // The request method is set only above API level 10.
                if (Build.VERSION.SDK_INT > 10) {
                    conn.setRequestMethod("GET");
                }

                int httpState = conn.getResponseCode();
                if (httpState == 200
                        || httpState == 206) {
                    // getContentLength returns an int and gives -1 when the header is absent or
                    // the value exceeds the int range, so such files fail here.
                    long fileSize = conn.getContentLength();
                    // Stored on mBean even when the value turns out to be invalid below.
                    mBean.fileSize = fileSize;
                    if (fileSize <= 0) {
                        isGetInfoSucess = false;
                        callBackError("无法从服务器上获得文件大小" + fileSize);
                        return isGetInfoSucess;
                    }

                    if (!hasSpaceInSDCard())
                        return false;

                    // mBeans.get relies on the list already holding mThreadCount entries, as
                    // created when adding or loading the task.
                    long T = fileSize / mThreadCount;
                    for (int i = 0; i < mThreadCount - 1; i++) {
                        DownloadBean subBean = mBeans.get(i);
                        subBean.fileSize = fileSize;
                        subBean.startPosition = i * T;
                        subBean.endPosition = (i + 1) * T -1;
                    }
                    DownloadBean subBean = mBeans.get(mThreadCount - 1);
                    subBean.fileSize = fileSize;
                    subBean.startPosition = (mThreadCount - 1) * T;
                    subBean.endPosition = fileSize - 1;

                    if (mDBOper == null) {
                        String info = "getFileSizeByNetwork错误，可能是EngineDBOperator is Null.";
                        callBackError(info);
                        // Thrown inside the try block, so the catch below also reports it with the
                        // timeout message.
                        throw new DownloaderErrorException(info);
                    }
                    mDBOper.updateTaskCompleteSize(mBeans, mBean.url);
                } else {
                    isGetInfoSucess = false;
                    callBackError("http返回码不正确:" + httpState);
                    return isGetInfoSucess;
                }
            } catch (Exception e) {
                isGetInfoSucess = false;
                callBackError("从服务器获取文件大小超时");
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }

        return isGetInfoSucess;
    }

    /**
     * Returns true without doing anything while the state is 22.
     */
    public boolean startDownloader() {
        if (mState == 22) {
            LogUtil.info(LogTag, "try to sart a downloading task for clip " + mBean.url + " ignored");
            return true;
        }
        if (mBean == null) {
            LogUtil.info(LogTag, "try to sart an uninited task");
            callBackError("下载器没有初始化");
            return false;
        }

        LogUtil.info(LogTag, "try to create a new file " + mBean.savePath);
        File file = new File(mBean.savePath);
        File parentDirectory = file.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtil.info(LogTag, "try to create a new file  " + mBean.savePath + " failed with " + e.toString());
                e.printStackTrace();
                return false;
            }
        }

        // The icon file is prepared the same way; saveIconUrl is used as a local path.
        File fileIcon = new File(mBean.saveIconUrl);
        if (!fileIcon.exists()){
            try {
                fileIcon.createNewFile();
            } catch (IOException e) {
                LogUtil.info(LogTag, "try to create a new file  " + mBean.saveIconUrl + " failed with " + e.toString());
                e.printStackTrace();
                return false;
            }
        }

        // Ranges emptied by stopDownloader or callBackError are rebuilt here.
        if (mBeans.size() < 1) {
            try {
                addDownloaderInfoToDB(mBean);
            } catch (DownloaderErrorException e) {
                LogUtil.info(LogTag, " add downloader info to db failed with " + e.toString());
                e.printStackTrace();
                return false;
            }
        }

        // The icon is fetched on its own thread; its result is ignored and does not affect the
        // state.
        Thread t = new Thread(){
            public void run() {
                download(mBean.iconUrl, mBean.saveIconUrl);
                super.run();
            }
        };

        t.start();

        // State -1 or an unknown size means no background size lookup has succeeded yet, so it is
        // done here synchronously. The lock keeps it from running at the same time as a lookup
        // started by the constructor.
        synchronized (lock_getFileSize) {
            if (mState == -1 || mBean.fileSize <= 0) {
                boolean getResult = getFileSizeByNetwork(mBean);
                if (!getResult) {
                    String info = "获取文件大小失败";
                    LogUtil.error(LogTag, info);
                    return false;
                }
            }
        }

        mState = 22;

        // Removes the pause record that pauseDownloader added for this URL.
        mDBOper.removePauseFileByUrl(mBean.url);
        mDoneThreadCount = 0;
        // Workers from a previous start captured the older value and will stop at their next
        // check.
        mRunId++;
        for (DownloadBean bb : mBeans) {
            // A range is unfinished while its bytes done are below its length; for example, range
            // 0-2 has length 3, so a currentPosition of 3 counts as done.
            if (bb.currentPosition < (bb.endPosition - bb.startPosition + 1)) {
                HamalThread hamalThread = new HamalThread(bb, mContext);
                hamalThread.start();
            } else {
                mDoneThreadCount++;
            }
        }
        // When every range is already complete, no worker will call downloaderDone, so it is
        // called here.
        if (mDoneThreadCount == mThreadCount) {
            downloaderDone();
        }
        return true;
    }

    /**
     * Copies the whole response from urlstr into savedFile using a 1 KB buffer, returning false on
     * any exception.
     */
    private boolean download(String urlstr, String savedFile) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        Boolean isOK = true;
        try {
            URL url = new URL(urlstr);
            inputStream = url.openStream();
            if (inputStream != null) {
                outputStream = new FileOutputStream(savedFile);
                byte[] bs = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(bs)) > -1) {
                    outputStream.write(bs, 0, len);
                }
            } else {
                isOK = false;
            }

        } catch (Exception e) {
            isOK = false;
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }catch (IOException e) {
                isOK = false;
                e.printStackTrace();
            }
        }

        return isOK;
    }

    /**
     * Integer percentage: 5 of 10 bytes gives 50. The product is computed as a long before
     * dividing.
     */
    public int getProgress() {
        if (mBean.fileSize < 1)
            return 0;
        return (int) (mBean.currentPosition * 100 / mBean.fileSize);
    }

    /**
     * Workers see state 23 after their next chunk is written and return.
     */
    public void pauseDownloader() {
        mState = 23;
        mDBOper.addPauseFile(mBean.url);
    }

    /**
     * Called by workers on a network-type mismatch or an exception; the other workers stop after
     * their next chunk.
     */
    private void interruptDownloader() {
        mState = 24;
    }

    /**
     * Zeroes progress and deletes the stored ranges, so the next start re-splits the file from
     * scratch.
     */
    public void stopDownloader() {
        mState = 25;
        mBean.currentPosition = 0;
        removeDownloaderInfo(mBean.url);
    }

    private void removeDownloaderInfo(String urlstr) {
        mDBOper.deleteDownloadTaskByUrl(urlstr);
        mDBOper.removePauseFileByUrl(urlstr);
        mBeans.clear();
    }

    /**
     * Records the completion time, notifies the callback with state 26, then replaces the
     * in-progress records with a completed-task record.
     */
    private void downloaderDone() {
        mState = 26;
        mBean.doneTime = System.currentTimeMillis();
        mCallback.callbackWhenDownloadTaskListener(mState, mBean, mBean.fileName + "下载完成");
        removeDownloaderInfo(mBean.url);
        mDBOper.addCompleteTask(mBean);
    }

    /**
     * Setting -2 makes running workers stop after their next chunk; the stored ranges are also
     * deleted.
     */
    private void callBackError(String info) {
        mState = -2;
        mCallback.callbackWhenDownloadTaskListener(mState, mBean, info);
        removeDownloaderInfo(mBean.url);
    }

    private boolean hasSpaceInSDCard() {
        // Compares the known file size with the free space on external storage.
        if (mBean.fileSize > EngineUtil.getInstance().getFreeSpaceAtDirectory(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            callBackError("存储卡空间不够");
            LogUtil.info(LogTag, " there is no enough spare sd card space to download file for " + mBean.url);
            return false;
        }

        return true;
    }

    /**
     * Worker for one range. It waits 5 seconds and quits if a newer start has happened; otherwise
     * it requests the remaining bytes and writes them at their offset in the shared file.
     */
    private class HamalThread extends Thread {
        private Context context;
        private DownloadBean subBean;
        private int threadId;
        private long startPos;
        private long endPos;
        private long compeleteSize;
        private String urlstr;
        private int runId;

        /**
         * Takes a snapshot of the range; compeleteSize starts from the bytes already done, so the
         * worker resumes mid-range.
         */
        public HamalThread(DownloadBean info, Context context) {
            this.subBean = info;
            this.threadId = info.threadId;
            this.startPos = info.startPosition;
            this.endPos = info.endPosition;
            this.compeleteSize = info.currentPosition;
            this.urlstr = info.url;
            this.context = context;
            this.runId = mRunId;
        }

        @Override
        public void run() {
            try {
                // The delay gives a pause, stop or restart within 5 seconds the chance to
                // supersede this run before any network work begins.
                sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (runId != mRunId) {
                return;
            }

            HttpURLConnection conn = null;
            RandomAccessFile threadfile = null;
            InputStream inStream = null;
            try {
                // An rtsp scheme is rewritten to http, and a token is sent in the Authorization
                // header.
                URL url = new URL(urlstr.replace("rtsp","http"));
                conn = (HttpURLConnection) url.openConnection();
                conn.addRequestProperty("Authorization", LVAPI.getToken());
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(8 * 1000);
                conn.setRequestMethod("GET");
                // Example: start 3, 1 byte done and end 5 give bytes=4-5 and a seek to offset 4.
                conn.setRequestProperty("Range",
                        "bytes=" + (startPos + compeleteSize) + "-" + endPos);
                // Mode "rwd" makes every write reach storage synchronously.
                threadfile = new RandomAccessFile(mBean.savePath, "rwd");
                threadfile.seek(startPos + compeleteSize);

                inStream = conn.getInputStream();
                byte[] buffer = new byte[bufferSize];
                int length = 0;
                EngineUtil eUtil = EngineUtil.getInstance();
                // When SUPPORT_NETWORK_TYPE is 1, the worker runs only while getNetworkType
                // returns 1; this is checked before reading and again after every read.
                if (EngineVariable.SUPPORT_NETWORK_TYPE == 1
                        && eUtil.getNetworkType() != 1) {
                    interruptDownloader();
                    return;
                }

                while ((length = inStream.read(buffer)) != -1) {
                    if (runId != mRunId) {
                        return;
                    }
                    if (EngineVariable.SUPPORT_NETWORK_TYPE == 1
                            && eUtil.getNetworkType() != 1) {
                        interruptDownloader();
                        return;
                    }

                    threadfile.write(buffer, 0, length);
                    compeleteSize += length;
                    LogUtil.info(LogTag, length + " bytes of clip " + mBean.url + " downloaded");

                    // Shared with all workers, so the whole-task sum is not corrupted by
                    // concurrent additions.
                    synchronized (lock_refresh_progress) {
                        subBean.currentPosition += length;
                        mBean.currentPosition += length;
                    }

                    // Persisted after each chunk so that a resume restarts at the last written
                    // byte.
                    mDBOper.updateTaskCompleteSize(threadId, compeleteSize, urlstr);

                    // stop when paused, interrupted, stopped or failed
                    switch (mState) {
                        case 23:
                        case 24:
                        case 25:
                        case -2:
                            return;
                    }
                }
                // Counted only when the worker still belongs to the current run.
                if (runId == mRunId) {
                    ++mDoneThreadCount;
                }
            } catch (Exception e) {
                LogUtil.error(LogTag, "download thread failed with " + e.toString());
                interruptDownloader();
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null)
                        inStream.close();
                    if (threadfile != null)
                        threadfile.close();
                    if (conn != null)
                        conn.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    LogUtil.error(LogTag, "download thread failed with " + e2.toString());
                }
            }
            // Reached after a normal finish or an exception; the returns inside the loop skip this
            // check.
            if (mDoneThreadCount == mThreadCount) {
                LogUtil.info(LogTag, "clip " + mBean.url + " download finished");
                downloaderDone();
            }
        }
    }
}
