/*
 * Prepares the process when the application starts. It loads shared preferences and the log level
 * from the application context, starts the background service by its action string, and registers
 * a receiver that can change the log level at runtime.
 */
package com.lenovo.zebra.player;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.lenovo.zebra.utils.LogUtils;
import com.lenovo.zebra.utils.MMSharedPreferencesHelper;

public class MMApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        // Preferences are initialised before the log level is read.
        MMSharedPreferencesHelper.getInstance().init(this.getApplicationContext());
	    LogUtils.initLogLevel(this.getApplicationContext());
		startService(new Intent("com.lenovo.zebra.player.MM_SERVICE"));
        registerReceiver();
	}

    private void registerReceiver() {
        LogUtils.LogReceiver receiver = new LogUtils.LogReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lenovo.zebra.player.ACTION_LOG_LEVEL");
        try {
            // A failed registration is printed and swallowed, so application start-up still
            // completes.
            getApplicationContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
