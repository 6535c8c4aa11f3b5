package com.lenovo.zebra.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * State of the external storage that holds the video cache.
 */
public final class MMDeviceUtils {
    private static MMDeviceUtils INSTANCE;

    private Context mContext;

    private MMDeviceUtils() {
    }

    public static synchronized MMDeviceUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MMDeviceUtils();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Full once less than MMConstants.REMAINED_SPARE_IN_MB bytes are left for the cache.
     */
    public boolean isSDCardFull() {
        return new File(getSDCardPath()).getUsableSpace() < MMConstants.REMAINED_SPARE_IN_MB;
    }
}
