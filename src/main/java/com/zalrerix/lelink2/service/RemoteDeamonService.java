/*
 * Keeps the message service running. On creation it starts a worker thread that schedules a timer
 * task. The task scans the running services for the message service's class name and starts that
 * service when no match is found. A toast reports the outcome of each check. The timer is shared
 * with onDestroy, which cancels it so that checks stop when this service ends.
 */
package com.zalrerix.lelink2.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护进程服务
 */
public class RemoteDeamonService extends Service {
	/**
	 * Created lazily inside the worker thread, so onDestroy can only cancel it once that thread
	 * has run.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private Thread thread;


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startMonitor();
	}

	@Override
	public void onDestroy() {
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 开启守护运行状态
	 */
	private void startMonitor(){
		if(thread == null)
			thread = new Thread(new Runnable(){

				@Override
				public void run() {
					// Compared with contains against each running service's class name, so any
					// class name that includes this string counts as running.
					String serviceName = "com.zalrerix.lelink2.mqtt.LVMessageService";
					if(timer == null)
						timer = new Timer();
					if(timerTask == null)
						timerTask = new TimerTask() {
						public void run() {
							ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
							boolean flag = false;
							for (ActivityManager.RunningServiceInfo info : mServiceList) {
								if (info.service.getClassName().contains(serviceName)) {
									flag = true;
									break;
								}
							}
							if(!flag){
								// 消息服务未运行时重新启动
								ToastUtil.show(getApplicationContext(), "守护进程开启消息进程。。。");
								Intent serviceIntent = new Intent(getApplicationContext(), LVMessageService.class);
								getApplicationContext().startService(serviceIntent);
							}else{
								ToastUtil.show(getApplicationContext(), "守护进程没有开启消息进程。。。");
							}
						}
					};
					// The first check runs after 5000 ms and then every 5000 ms, on the timer's
					// own thread rather than the main thread.
					timer.schedule(timerTask, 5000, 5000);
				}
				
			});
		thread.start();
	}
}
