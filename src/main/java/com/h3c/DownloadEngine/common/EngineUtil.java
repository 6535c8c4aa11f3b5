package com.h3c.DownloadEngine.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Storage and network queries of the download engine.
 */
public class EngineUtil {
    private static EngineUtil instance = null;

    public static synchronized EngineUtil getInstance() {
        if (instance == null) {
            instance = new EngineUtil();
        }
        return instance;
    }

    /**
     * Bytes free for this app under the given directory.
     */
    public long getFreeSpaceAtDirectory(String path) {
        return new File(path).getUsableSpace();
    }

    /**
     * Type of the active network (ConnectivityManager.TYPE_WIFI is 1), -1 when there is none.
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) EngineVariable.g_Context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
