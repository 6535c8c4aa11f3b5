/*
 * Downloads a file on its own thread into a directory and shows progress in one custom
 * notification. A Timer posts a progress message every 500 ms. The Handler turns it into a
 * percentage from the downloader's byte counts and redraws the notification. When the download
 * ends, the returned size is compared with the content length. On a match the Timer stops, an
 * install intent for the file is attached to the notification and then started. Otherwise the
 * Timer stops and the notification is removed.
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateApkThread extends Thread {
	private String downloadUrl;
	private File saveFile;
	
	private String fileName;
	private FileDownloader downLoadUtil;
	
	private Context context;
	
	private NotificationManager notificationManager;
	private Notification notification;

	private RemoteViews notificationViews;	//下载显示界面
	/**
	 * All notify and cancel calls use this id, so each update replaces the same single
	 * notification.
	 */
	private final int notificationID = 1;
	
	private Timer timer;
	private TimerTask task;
	
	//下载状态
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;

	public UpdateApkThread(String downloadUrl,String saveFilePath, String fileName, Context context){
		this.downloadUrl = downloadUrl;
		// saveFilePath names the target directory; the file itself is resolved later as fileName
		// inside it.
		this.saveFile = new File(saveFilePath);
		this.context = context;
		this.fileName = fileName;
	}
	
	public void run() {
		super.run();
		try {
			// The notification objects must exist before the Timer starts, because progress
			// messages write into them.
			initNofication();
			handlerTask();
			downLoadUtil = new FileDownloader();
			int downSize = downLoadUtil.download(downloadUrl, saveFile, fileName, callback);
			// Success needs the returned size to match the reported content length and be
			// non-zero, so 0 of 0 counts as an error.
			if(downSize == downLoadUtil.getContentLength() && downSize != 0){
				handler.sendEmptyMessage(downloadSuccess);
			} else {
				handler.sendEmptyMessage(downloadError);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error message is only sent once the downloader exists. A failure during
			// notification or Timer setup posts nothing.
			if(null != downLoadUtil){
				handler.sendEmptyMessage(downloadError);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. Message
	 * handling therefore runs there, not on the download thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == updateProgress){
				int realSize = downLoadUtil.getContentLength();
				int curSize = downLoadUtil.getDownloadedBytes();
				
				if(curSize > 0){
					// The percentage comes from downloaded over total bytes. For example, 512 of
					// 2048 gives 25.00 in the text and 25 on the 0–100 bar.
					float progress = (curSize*100.0f)/(float)realSize;
					DecimalFormat df=new DecimalFormat("0.00");
					String format = df.format(progress);
					notificationViews.setTextViewText(R.id.progressTv, 
							context.getResources().getString(R.string.version_download_hint)+format+"%");
					notificationViews.setProgressBar(R.id.progressBar, 100, (int)progress, false);	
					notification.contentView = notificationViews;
					notificationManager.notify(notificationID, notification);
				}
			}else if (msg.what == downloadSuccess) {
				notificationViews.setTextViewText(R.id.progressTv, 
						context.getResources().getString(R.string.version_download_finished));
				notificationViews.setProgressBar(R.id.progressBar, 100, 100, false);	
				notification.contentView = notificationViews;
				notification.tickerText =   context.getResources().getString(R.string.version_download_finished);
				notificationManager.notify(notificationID, notification);
				
				// The Timer is stopped so later ticks cannot overwrite the finished state with
				// progress text.
				if(null != timer && null != task){
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				
				//弹出安装提示对话框
				File file = new File(saveFile, fileName);
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the APK MIME type hands the file to the system package
				// installer.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
				// Auto-cancel lets a tap both open the installer and dismiss the notification.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentIntent = pendingIntent;
				notification.contentView.setTextViewText(R.id.progressTv, 
						context.getResources().getString(R.string.version_download_finished_install));
				notificationManager.notify(notificationID, notification);
				
				// These calls run right after the install text is posted and replace it with the
				// finished text. The content intent and auto-cancel flag are kept.
				notificationViews.setTextViewText(R.id.progressTv, 
						context.getResources().getString(R.string.version_download_finished));
				notificationViews.setProgressBar(R.id.progressBar, 100, 100, false);	
				notification.contentView = notificationViews;
				notification.tickerText =   context.getResources().getString(R.string.version_download_finished);
				notificationManager.notify(notificationID, notification);

				context.startActivity(intent);
				
			}else if(msg.what == downloadError){
				if(null != timer && null != task){
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				
				// On failure the notification is removed outright rather than showing an error
				// state.
				notificationManager.cancel(notificationID);
			}
		};
	};

	/**
	 * Only the error hook is overridden, so failures the downloader reports post downloadError.
	 * run may post it again, and a second run of that branch only cancels the notification again,
	 * because the timer fields are already null.
	 */
	DownloadCallback callback = new DownloadCallback(){

		@Override
		public void onError(String statusMessage) {
			handler.sendEmptyMessage(downloadError);
		}

	};
	
	/**
	 * Sets the icon, ticker and custom layout; the layout is attached as contentView only when the
	 * Handler first updates the notification.
	 */
	private void initNofication(){
		notificationManager = (NotificationManager) 
				context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.icon_download_red;
		notification.tickerText = context.getResources().getString(R.string.version_download_title);
		notificationViews = new RemoteViews(context.getPackageName(), R.layout.down_notification);
		notificationViews.setImageViewResource(R.id.download_icon, R.drawable.icon_download_red);
	}
	
	private void handlerTask(){
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
		// The first progress tick comes after 500 ms and the rest every 500 ms until the Handler
		// cancels the Timer.
		timer.schedule(task, 500, 500);
	}
}
