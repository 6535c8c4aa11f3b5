/*
 * Downloads an update package on a background thread while a repeating timer asks a handler to
 * show the download progress in a custom notification. run() drives the download and, from the
 * final byte count, posts either a finished or a cancel message. The handler does all notification
 * work on the looper it was bound to, reading the downloader's counters. On success it saves the
 * expected md5 to the app settings, turns the notification into an install shortcut, launches the
 * package installer and then kills the app process. On failure it stops the timer and removes the
 * notification.
 */
package com.zalrerix.lelink2.more;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Construct this on a thread that has a Looper, such as the main thread: the handler field uses
 * the no-argument Handler constructor, so it binds to the looper of the thread that builds this
 * object.
 */
public class ApkUpdateThread extends Thread {

    private String url;
    private File saveDir;
    private FileDownloader downloader;
    private Context context;
    /**
     * MSG_PROGRESS and MSG_TICK are both 1. MSG_TICK is used only as the notification id in the
     * cancel branch, where it matches the id 1 passed to every notify call.
     */
    private final int MSG_PROGRESS = 1;
    private final int MSG_TICK = 1;
    private final int MSG_FINISHED = 2;
    private final int MSG_CANCEL = 3;

    private String tag;

    private Timer timer;
    private TimerTask timerTask;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private String md5;

    public ApkUpdateThread(String url, String dir, String tag,
                           Context context, String md5) {
        this.url = url;
        this.saveDir = new File(dir);
        this.context = context;
        this.tag = tag;
        this.md5 = md5;
    }

    @Override
    public void run() {
        super.run();
        try {
            initNotification();
            // The timer starts before download() blocks this thread, so progress ticks keep
            // arriving while bytes are being written.
            startTimer();
            this.downloader = new FileDownloader();
            int size = this.downloader.download(this.url, this.saveDir,this.tag,this.listener);
            // Success needs the returned byte count to equal the server's content length and not
            // be zero. For example, 1,000,000 of 1,200,000 bytes, or an empty response, ends in
            // MSG_CANCEL.
            if (size == this.downloader.getContentLength() && size != 0) {
                handler.sendEmptyMessage(MSG_FINISHED);
            } else {
                handler.sendEmptyMessage(MSG_CANCEL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_CANCEL);
        }
    }

    /**
     * Errors the downloader reports through this callback go down the same cancel path as a failed
     * result.
     */
    DownloadCallback listener = new DownloadCallback() {
        // 当发生错误时
        @Override
        public void onError(String str) {
            handler.sendEmptyMessage(MSG_CANCEL);
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.error("UpdateApkThread", "updateProgress:" + msg.what);
            if (msg.what == MSG_PROGRESS) {
                // 原始大小
                int size = downloader.getContentLength();
                // 当前已下载大小
                int downLoadedSize = downloader.getDownloadedBytes();
                // Ticks that arrive before the first byte are skipped, so the notification first
                // appears only once some data has been downloaded.
                if (downLoadedSize > 0) {
                    // 进度
                    float per = downLoadedSize * 100.0F / size;
                    // 下载百分比
                    String value = new DecimalFormat("0.00").format(per);
                    // 显示提示
                    remoteViews.setTextViewText(R.id.progressTv, context
                            .getResources().getString(
                                    R.string.version_download_hint)
                            + value + "%");
                    // 进度条显示
                    remoteViews.setProgressBar(R.id.progressBar, 100, (int) per,
                            false);
                    notification.contentView = remoteViews;
                    // 发送通知
                    notificationManager.notify(1, notification);
                }
            } else if (msg.what == MSG_FINISHED) {
                // The md5 is saved only after a complete download; commit() writes the setting
                // synchronously.
                ApiClient.getSettings(context.getApplicationContext()).edit()
                        .putString("key_md5", md5).commit();
                remoteViews.setTextViewText(R.id.progressTv, context
                        .getResources().getString(
                                R.string.version_download_finished));
                remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
                notification.contentView = remoteViews;
                notification.tickerText = context.getResources().getString(
                        R.string.version_download_finished);
                notificationManager.notify(1, notification);
                // Stopping the ticks here keeps a late progress message from overwriting the
                // finished notification.
                if (timer != null && timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                }

                // The install Uri always points to the fixed file name kjbAndroid.apk inside
                // saveDir, whatever the url or tag were.
                Uri data = Uri.fromFile(new File(saveDir + "/" + "kjbAndroid"
                        + ".apk"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, 0);
                // With auto-cancel and this content intent, tapping the notification opens the
                // installer and dismisses the notification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentIntent = pendingIntent;
                notification.contentView.setTextViewText(R.id.progressTv,
                        context.getResources().getString(R.string.version_download_finished_install));
                notificationManager.notify(1, notification);
                remoteViews.setTextViewText(R.id.progressTv, context
                        .getResources().getString(
                                R.string.version_download_finished));
                remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
                notification.contentView = remoteViews;
                notification.tickerText = context.getResources().getString(
                        R.string.version_download_finished);
                notificationManager.notify(1, notification);
                // 安装应用
                context.startActivity(intent);
                // The process ends right after the installer is started, so no later work in this
                // app runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (msg.what == MSG_CANCEL) {
                if (timer != null && timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                }
                // Removes the download notification, which was posted under id 1.
                notificationManager.cancel(MSG_TICK);
            }
        }
    };

    /**
     * Only prepares the notification and its layout. Nothing is shown until the first progress
     * tick attaches contentView and calls notify.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.icon_download_red;
        notification.tickerText = context.getResources().getString(
                R.string.version_download_title);
        // remoteView
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.down_notification);
        remoteViews.setImageViewResource(R.id.download_icon,
                R.drawable.icon_download_red);
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        };
        // The first tick fires after 500 ms, then every 500 ms. The task runs on the Timer's own
        // thread, so it only posts a message and leaves all view changes to the handler.
        timer.schedule(timerTask, 500, 500);
    }
}
