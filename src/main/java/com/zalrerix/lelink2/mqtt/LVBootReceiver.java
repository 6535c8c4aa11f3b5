/*
 * Starts LVMessageService with an intent that has no action each time a broadcast reaches this
 * receiver, so the service only runs its setup checks.
 */
package com.zalrerix.lelink2.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrerix.lelink2.util.LogUtil;

public class LVBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.error("LVBootReceiver","messageservice app start...");
        Intent i = new Intent(context, LVMessageService.class);
        context.startService(i);
    }
}
