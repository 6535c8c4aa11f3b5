/*
 * Holds the registered remote download listeners and, when the process hosting one dies, logs that
 * and unregisters the dead listener from the list.
 */
package com.lenovo.zebra.download;

import android.os.RemoteCallbackList;

import com.lenovo.zebra.MMDownloadListener;
import com.lenovo.zebra.utils.LogUtils;

public final class MMDownloadCallback extends RemoteCallbackList<MMDownloadListener> {
    
    private final String TAG = getClass().getSimpleName();
    
    @Override
    public void onCallbackDied(MMDownloadListener listener) {
    	LogUtils.e(TAG, "onCallbackDied");
        if(listener != null){
            unregister(listener);
        }
    }
}
