package com.zalrerix.lelink2.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrerix.lelink2.util.LogUtil2;

public class LVBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.e("LVBootReceiver","messageservice app start...");
        Intent i = new Intent(context, LVMessageService.class);
        context.startService(i);
    }
}
