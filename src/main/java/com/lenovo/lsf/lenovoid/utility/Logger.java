/*
 * Thin wrappers over android.util.Log at debug, info, warn and error levels, with a fixed default
 * tag for the overloads that take no tag. The overloads that take a Throwable append that
 * throwable's stack trace, built as text by stackTraceToString.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class Logger
{
  static final String TAG = Logger.class.getSimpleName();

  static boolean debugEnabled = false;

  private Logger()
  {
  }

  public static void debug(String message)
  {
    Log.d("lenovoID", message);
  }

  public static void debug(String tag, String message) {
    Log.d(tag, message);
  }

  public static void debug(String tag, String message, Throwable t) {
    Log.d(tag, message + "\n" + stackTraceToString(t));
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void warn(String message)
  {
    Log.w("lenovoID", message);
  }

  public static void warn(String tag, String message) {
    Log.w(tag, message);
  }

  public static void error(String message)
  {
    Log.e("lenovoID", message);
  }


  public static void error(String tag, String message) {
    Log.e(tag, message);
  }

  public static void error(String tag, String message, Throwable t) {
    Log.e(tag, message + "\n" + stackTraceToString(t));
  }

  /**
   * Walks the cause chain. For each throwable it writes its toString and then its frames as
   * tab-indented "at" lines, with no "Caused by" prefix between links.
   */
  private static String stackTraceToString(Throwable throwable) {
    Throwable cause = throwable;
    StringBuffer result = new StringBuffer();
    while (cause != null) {
      StackTraceElement[] trace = cause.getStackTrace();
      result.append(cause.toString()).append("\n");
      for (int i = 0; i < trace.length; i++) {
        result.append("\tat ").append(trace[i].toString()).append("\n");
      }
      // The loop ends when getCause returns null. Throwable.getCause also returns null when a
      // throwable is its own cause, so such a throwable does not loop forever.
      cause = cause.getCause();
    }

    return result.toString();
  }
}
