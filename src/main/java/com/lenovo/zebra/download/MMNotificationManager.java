/*
 * Builds and tracks status-bar notifications for offline downloads, keyed by download id. The
 * single shared instance needs init to be called with a Context before any show, send or cancel
 * call, because init supplies both the system NotificationManager and the Intent that every
 * notification opens. The show and send entry points look up the download record through
 * MMDownloadManager with a flag. initNotification uses that flag to choose between a one-off,
 * auto-cancelling status notification and an ongoing one whose progress is updated in place.
 * mNotificationMap holds the Notification built for each download id, so progress updates reuse it
 * and cancels can drop it.
 */
package com.lenovo.zebra.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalrerix.lelink2.R;
import com.lenovo.zebra.MMDownload;
import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMEncodeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MMNotificationManager {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created lazily by getInstance; every caller then shares this object and its map.
     */
    private static MMNotificationManager INSTANCE = null;
    private Context mContext = null;
    private Intent mIntent = null;
    private NotificationManager mNotificationManager = null;
    /**
     * Key is the download id as a long. The ongoing branch of initNotification reuses an existing
     * entry rather than rebuilding its RemoteViews, and every cancel path removes entries.
     */
    private Map<Long, Notification> mNotificationMap = new HashMap<>();

    /**
     * Action of the Intent opened when a notification is tapped; the PAGE extra below is set to 0
     * on it.
     */
    private static final String DOWNLOAD_MANAGER = "com.lenovo.zebra.download.manager";
    private static final String PAGE = "page";

    /**
     * Flag values passed to notifyMsg: 1 requests a fresh auto-cancelling notification, 2 requests
     * an ongoing one with a progress bar.
     */
    private static final int CANCEL_NOTIFICATION_FLAG = 1;
    private static final int STAND_NOTIFICATION_FLAG = 2;
    private static final int CANCEL_DELAY = 500;

    private MMNotificationManager() {
    }

    public static MMNotificationManager getInstance() {
        if(INSTANCE == null) {
            synchronized(MMNotificationManager.class) {
                INSTANCE = new MMNotificationManager();
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before any other method, since mNotificationManager and mIntent stay null until
     * then. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a PendingIntent
     * outside any activity.
     */
    public synchronized void init(Context context) {
        LogUtils.i(TAG, "init()");
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mIntent = new Intent();
        mIntent.setAction(DOWNLOAD_MANAGER);
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE, 0);
        mIntent.putExtras(bundle);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Requests the ongoing, progress-bar style notification for this download.
     */
    public void sendRemoteView(long downloadId) {
        LogUtils.i(TAG, "sendRemoteView("+downloadId+")");
        this.notifyMsg(downloadId, STAND_NOTIFICATION_FLAG);
    }

    /**
     * Requests a one-off status notification for this download.
     */
    public void showNotification(long downloadId){
        LogUtils.i(TAG, "showNotification("+downloadId+")");
        this.notifyMsg(downloadId, CANCEL_NOTIFICATION_FLAG);
    }

    public void cancelNotification(long downloadId) {
        LogUtils.i(TAG, "cancelNotification("+downloadId+")");
        // NotificationManager ids are ints, so the long id is narrowed here; cancelMsg widens it
        // back to a long to match the map key.
        this.cancelMsg((int)downloadId);
    }

    public void cancelAllNotification() {
        LogUtils.i(TAG, "cancelAllNotification()");
        // With an empty map nothing is cancelled and only the clear below runs.
        if(!mNotificationMap.isEmpty()) {
            Set<Long> keys = mNotificationMap.keySet();
            Iterator<Long> it = keys.iterator();
            while(it.hasNext()) {
                long did = it.next();
                // Each tracked id is cancelled with the same int narrowing that cancelMsg uses.
                mNotificationManager.cancel((int)did);
            }
        }
        mNotificationMap.clear();
    }

    private void cancelMsg(int id){
        LogUtils.i(TAG, "cancel("+id+")");
        // Dropping the map entry means the next progress update builds a new Notification instead
        // of reusing the cancelled one.
        mNotificationMap.remove((long) id);
        mNotificationManager.cancel(id);
    }

    private void notifyMsg(long downloadId, int cflag) {
        // The download record is fetched by id; a missing record is only logged as a warning.
        final MMDownload download = MMDownloadManager.getInstance().queryOfflineDownload(downloadId);
        if(download == null) {
            LogUtils.w(TAG, "notifyMsg("+downloadId+" "+cflag+") ===> download is null");
        }
    }

    /**
     * With CANCEL_NOTIFICATION_FLAG, any existing notification for the id is cancelled first and a
     * new one is built, with an icon and ticker suffix that depend on the download status.
     * Otherwise the stored notification is reused, or created as an ongoing one, and only its
     * progress text and bar change.
     */
    private Notification initNotification(MMDownload download, int cflag) {
        Notification notify = mNotificationMap.get(download.getDownloadId());
        if (cflag == CANCEL_NOTIFICATION_FLAG) {
            if (notify != null) {
                cancelMsg((int) download.getDownloadId());
            }
            String title = getTitle(download);
            RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.zebra_download_notification);
            mRemoteViews.setTextViewText(R.id.titleTv, MMEncodeUtils.decode("e6ada3e59ca8e7bc93e5ad9820")+title);
            // The download id is used as the request code, so each download gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) download.getDownloadId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notify = new Notification();
            // Status values 2, 3, 8 and 100 each get their own ticker suffix, and any other status
            // falls to the default. Only 8 uses the download-done icon.
            switch (download.getStatus()) {
                case 2:
                    notify.icon = android.R.drawable.stat_sys_download;
                    notify.tickerText = title+ MMEncodeUtils.decode("20e5bc80e5a78be7bc93e5ad98");
                    break;
                case 3:
                    notify.icon = android.R.drawable.stat_sys_download;
                    notify.tickerText = title+ MMEncodeUtils.decode("20e69a82e5819ce7bc93e5ad98");
                    break;
                case 8:
                    notify.icon = android.R.drawable.stat_sys_download_done;
                    notify.tickerText =title+ MMEncodeUtils.decode("20e7bc93e5ad98e5ae8ce68890");
                    break;
                case 100:
                    notify.icon = android.R.drawable.stat_sys_download;
                    notify.tickerText = title+ MMEncodeUtils.decode("20e7bc93e5ad98e5a4b1e8b4a5");
                    break;
                default:
                    notify.icon = android.R.drawable.stat_sys_download;
                    notify.tickerText = title+ MMEncodeUtils.decode("20e6b7bbe58aa0e588b0e7bc93e5ad98e9989fe58897");
                    break;
            }
            mNotificationMap.put(download.getDownloadId(), notify);
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            notify.contentView = mRemoteViews;
            notify.contentIntent = contentIntent;
        } else {
            if (notify == null) {
                String title = this.getTitle(download);
                RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.zebra_download_notification);
                mRemoteViews.setTextViewText(R.id.titleTv, MMEncodeUtils.decode("e6ada3e59ca8e7bc93e5ad9820")+title);
                // set Intent
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int)download.getDownloadId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notify = new Notification();
                notify.icon = android.R.drawable.stat_sys_download;
                notify.tickerText = title+ MMEncodeUtils.decode("20e5bc80e5a78be7bc93e5ad98");
                mNotificationMap.put(download.getDownloadId(), notify);
                // FLAG_ONGOING_EVENT keeps the user from swiping away a notification that is still
                // being updated.
                notify.flags = Notification.FLAG_ONGOING_EVENT;
                notify.contentView = mRemoteViews;
                notify.contentIntent = contentIntent;
            }
            notify.contentView.setTextViewText(R.id.progressTv, download.getProgress()+ MMEncodeUtils.decode("20e5bc80e5a78be7bc93e5ad98"));
            // The bar's maximum is 100, so getProgress is read as a percentage; for example,
            // progress 42 fills 42 of 100.
            notify.contentView.setProgressBar(R.id.progressBar, 100, download.getProgress(), false);
        }
        return notify;
    }

    /**
     * Builds the display title from the download type. Types 11, 13 and 14 add the current episode
     * number and, when present, a subtitle. Type 12 adds the air date and subtitle when present.
     * Any other type gives only the title between the two marker strings.
     */
    private String getTitle(MMDownload download) {
        String title = "";
        switch(download.getType()) {
            case 11:
                if(!TextUtils.isEmpty(download.getSubTitle())
                        && !download.getSubTitle().equals(String.valueOf(download.getCurEpisode()))) {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86")
                            + MMEncodeUtils.decode("efbc9a") + download.getSubTitle();
                } else {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86");
                }
                break;
            case 12:
                // An empty air date skips the dated form, so only the title and an optional
                // subtitle appear.
                if(!TextUtils.isEmpty(download.getAirDate())) {
                    if(!TextUtils.isEmpty(download.getSubTitle())) {
                        title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getAirDate() + MMEncodeUtils.decode("e69c9f")
                                + MMEncodeUtils.decode("efbc9a") + download.getSubTitle();
                    } else {
                        title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getAirDate() + MMEncodeUtils.decode("e69c9f");
                    }
                } else {
                    if(!TextUtils.isEmpty(download.getSubTitle())) {
                        title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("efbc9a") + download.getSubTitle();
                    } else {
                        title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b");
                    }
                }
                break;
            case 13:
                if(!TextUtils.isEmpty(download.getSubTitle())
                        && !download.getSubTitle().equals(String.valueOf(download.getCurEpisode()))) {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86")
                            + MMEncodeUtils.decode("efbc9a") + download.getSubTitle();
                } else {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86");
                }
                break;
            case 14:
                if(!TextUtils.isEmpty(download.getSubTitle())
                        && !download.getSubTitle().equals(String.valueOf(download.getCurEpisode()))) {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86")
                            + MMEncodeUtils.decode("efbc9a") + download.getSubTitle();
                } else {
                    title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b") + MMEncodeUtils.decode("20e7acac") + download.getCurEpisode() + MMEncodeUtils.decode("e99b86");
                }
                break;
            default:
                title = MMEncodeUtils.decode("e3808a") + download.getTitle() + MMEncodeUtils.decode("e3808b")
                        + "";
                break;
        }
        return title;
    }

}
