/*
 * Provides debug logging that works only while FApplication.debugEnabled is true. Each message
 * goes to logcat and is also written as a timestamped entry through FileUtil on a background
 * thread. The five level methods share one pattern: they format the message once with a tag prefix
 * for the file, and again for logcat.
 */
package com.zalrerix.lelink2.util;

import android.util.Log;

import com.zalrerix.lelink2.base.FApplication;
import com.zalrerix.lelink2.context.AppContextHolder;

import java.util.Date;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LogUtil {
	public static void info(String tag, String format, Object... args) {
		if (FApplication.debugEnabled) {
			// Concatenating with "" turns a null format into the text "null".
			String msg = tag + ":" + formatMessage("" + format, args);
			writeLogFile(msg);
			Log.i(tag, formatMessage("" + format, args));
		}
	}
	
	public static void debug(String tag, String format, Object... args) {
		if (FApplication.debugEnabled) {
			String msg = tag + ":" + formatMessage("" + format, args);
			writeLogFile(msg);
			Log.d(tag, formatMessage("" + format, args));
		}
	}
	
	public static void warn(String tag, String format, Object... args) {
		if (FApplication.debugEnabled) {
			String msg = tag + ":" + formatMessage("" + format, args);
			writeLogFile(msg);
			Log.w(tag, formatMessage("" + format, args));
		}
	}
	
	public static void error(String tag, String format, Object... args) {
		if (FApplication.debugEnabled) {
			String msg = tag + ":" + formatMessage("" + format, args);
			writeLogFile(msg);
			Log.e(tag, formatMessage("" + format, args));
		}
	}
	
	public static void verbose(String tag, String format, Object... args) {
		if (FApplication.debugEnabled) {
			String msg = tag + ":" + formatMessage("" + format, args);
			writeLogFile(msg);
			Log.v(tag, formatMessage("" + format, args));
		}
	}
	
	public static void printString(String msg) {
        if (FApplication.debugEnabled) {
            writeLogFile(msg);
            if (msg != null)
                System.out.println(msg);
        }
	}
	
	public static void printException(Throwable t) {
        if (FApplication.debugEnabled) {
            logException(t);
            if (t != null) {
                t.printStackTrace();
            }
        }
	}

    public static void logException(Throwable t) {
        if (FApplication.debugEnabled && t != null) {
            // getMessage can be null, and writeLogFile records a null message as "null".
            writeLogFile(t.getMessage());
        }
    }
    /**
     * Skips when debugging is off or no app name is set. Each call is scheduled separately on the
     * io scheduler, so entries from calls made close together may be written out of order.
     */
    public static void writeLogFile(final String msg){
        if (!FApplication.debugEnabled || AppContextHolder.getAppName() == null)
            return;
         Observable.just(true).subscribeOn(Schedulers.io()).subscribe(new Action1() {
             @Override
             public void call(Object o) {
                 writeEntry((Boolean) o);
             }

             public void writeEntry(Boolean aBoolean) {
                 // Each entry is two blank lines, the local date, a dashed separator, and then the
                 // message; a null message is written as "null".
                 FileUtil.writeFile(AppContextHolder.getAppName()+"/"+LogFileNames.getFileName()+".txt", "\n\n" + new Date().toLocaleString() + "----\n" + (msg == null ? "null\n" : msg + "\n" ));
             }
         });
    }
	
	/**
	 * 设置是否Debug模式
	 */
	public static void setDebugEnabled(boolean enable) {
        FApplication.debugEnabled = enable;
	}

	
	/**
	 * 文本替换
	 */
	private static String formatMessage(String format, Object[] args) {
		// With no arguments the format is returned unchanged, so a literal % is not interpreted.
		// With arguments, a format that does not match them throws.
		return args.length > 0 ? String.format("" + format, args) : format;
	}

}
