// Stand-in for VLC's VLCCrashHandler (not served): logs an uncaught exception, then hands it to the handler it replaced.
package org.videolan.vlc;

import android.util.Log;

public class VLCCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("VLC/CrashHandler", "uncaught exception in " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
