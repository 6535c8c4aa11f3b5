package com.lenovo.zebra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class LogUtils {
    private static final String 
        ZEBRA_LOG_LEVEL = "zebra_log_level",
        TAG = "LogUtils";
    
    private static boolean DEBUG = true;
    
    private static final int DEFAULT_DEBUG_LEVEL = 2, DISABLE_DEBUG_LEVEL = 5;
    
    public static final class LogReceiver extends BroadcastReceiver {
        public static final String LOG_LEVEL_ACTION = "com.lenovo.zebra.player.ACTION_LOG_LEVEL";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            Log.d(LogUtils.class.getSimpleName(), "ACTION = " + action);
            
            if (LOG_LEVEL_ACTION.equals(action)) {
                LogUtils.setLogLevel(context, intent.getExtras());
            }
        }
    }
    
    private LogUtils() {
        // Default constructor
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param tag Used to identify the source of a log message. 
     * It usually identifie the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * </p>
     */
    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tag
     * @param msg
     * </p>
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#INFO} log message.
     * @param tag
     * @param msg
     * </p>
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#WARN} log message.
     * @param tag
     * @param msg
     * </p>
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#ERROR} log message.
     * @param tag
     * @param msg
     * </p>
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Send a {@link android.util.Log#ERROR} log message <br>
     * It is similar to {@link #e(String, String)},
     * but it will come with @param e's stacktrace.
     * @param tag
     * @param msg
     * @param e
     * </p>
     */
    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Initialize log level
     * @param context
     * </p>
     */
    public static void initLogLevel(Context context) {
        DEBUG = MMSharedPreferencesHelper.getInstance().getBooleanValue(
                ZEBRA_LOG_LEVEL, false);
        setNativeLog();
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Set log level from the extras of the broadcast received by {@link LogReceiver}
     * and store it in the shared preferences.
     * @param context
     * @param bundle
     * </p>
     */
    private static void setLogLevel(Context context, Bundle bundle) {
        if (null != bundle) {
            DEBUG = bundle.getBoolean(ZEBRA_LOG_LEVEL);
            
            MMSharedPreferencesHelper.getInstance().putBooleanValue(ZEBRA_LOG_LEVEL, DEBUG);
            setNativeLog();
            Log.d(TAG, "DEBUG = " + DEBUG);
        }
    }
    
    /**
     * <b>Description:</b>
     * <p>
     * Set log level
     * </p>
     */
    private static void setNativeLog() {
        if (DEBUG) {
            _setNativeLog(DEFAULT_DEBUG_LEVEL);
        } else {
            _setNativeLog(DISABLE_DEBUG_LEVEL);
        } 
    }
    
    private static native void _setNativeLog(int logLevel);
    
    private static final native void native_init();
    
    static {
        Log.d(TAG, "call static");
        
        MMUtils.loadLibs();
        native_init();
    }
}
