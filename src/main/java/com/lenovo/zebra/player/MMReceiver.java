/*
 * Reacts to the boot-completed broadcast by scheduling a repeating alarm that starts the
 * background service with cmd_type 1. The first start is 90 seconds after boot and later ones
 * follow every six hours. Broadcasts with any other action are logged and ignored.
 */
package com.lenovo.zebra.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.zebra.utils.LogUtils;

import java.util.Calendar;

public class MMReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();

    public static final int START_SERVICE_AFTER_BOOT_COMPLETED = 90; //unit:seconds.
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours.
     */
    public static final long START_SERVICE_INTERVAL = 6 * 60 * 60 * 1000; //ms

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        LogUtils.i(TAG, "onReceive() ===> action = (" + action + ")");
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // The first alarm time is the current wall-clock time plus 90 seconds.
            mCalendar.add(Calendar.SECOND, START_SERVICE_AFTER_BOOT_COMPLETED);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent mIntent = new Intent();
            mIntent.setAction("com.lenovo.zebra.player.MM_SERVICE");
            Bundle mBundle = new Bundle();
            mBundle.putInt("cmd_type", 1);
            mIntent.putExtras(mBundle);
            // Request code 0 and no flags give the same PendingIntent on every boot, so
            // AlarmManager replaces the earlier alarm instead of adding another.
            PendingIntent mPendingIntent = PendingIntent.getService(context, 0, mIntent, 0);
            // The RTC type uses wall-clock time and does not wake a sleeping device.
            mAlarmManager.setRepeating(AlarmManager.RTC, mCalendar.getTimeInMillis(), START_SERVICE_INTERVAL, mPendingIntent);
        }
	}
}
