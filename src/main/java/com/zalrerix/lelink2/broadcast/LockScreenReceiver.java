/*
 * On any broadcast it receives, this receiver reads the saved password and decrypts it when it is
 * not empty. It then starts LVMessageService with action subscribe and the saved user_id if the
 * result is not empty, or with unsubscribe otherwise.
 */
package com.zalrerix.lelink2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.mqtt.LVMessageService;
import com.zalrerix.lelink2.util.DesCipher;

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String password = ApiClient.getSettings(context).getString("password", "");
        if (!TextUtils.isEmpty(password)) {
            try {
                // If decryption throws, the stack trace is printed and password keeps the stored
                // text, which is not empty, so the subscribe branch still runs.
                password = DesCipher.decrypt(password, "YOUR_DES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(password)) {
            Intent myIntent = new Intent(context, LVMessageService.class);
            myIntent.setAction("subscribe");
            // user_id falls back to an empty string when none is saved.
            myIntent.putExtra("user_id", ApiClient.getSettings(context).getString("user_id", ""));
            context.startService(myIntent);
        } else {
            Intent myIntent = new Intent(context, LVMessageService.class);
            myIntent.setAction("unsubscribe");
            context.startService(myIntent);
        }

    }
}
