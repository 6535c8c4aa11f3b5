package com.lenovo.zebra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the network comes up or goes down.
 */
public class MMNetworkChangedReceiver extends BroadcastReceiver {

    public interface INetworkChangedListener {
        void notifyNetworkConnected();

        void notifyNetworkFailed();
    }

    private final INetworkChangedListener mListener;
    private boolean mRegisterReceiver = false;

    public MMNetworkChangedReceiver(INetworkChangedListener listener) {
        mListener = listener;
    }

    public void setRegisterReceiver(boolean registerReceiver) {
        mRegisterReceiver = registerReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registering only repeats the state the caller
        // already starts from.
        if (mRegisterReceiver) {
            mRegisterReceiver = false;
            if (isInitialStickyBroadcast()) {
                return;
            }
        }
        if (MMUtils.isNetworkAvailable(context)) {
            mListener.notifyNetworkConnected();
        } else {
            mListener.notifyNetworkFailed();
        }
    }
}
