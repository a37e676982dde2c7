/*
 * Wraps android.util.Log so every message goes under the fixed tag "shoemconfig2", with an
 * optional caller tag appended as "shoemconfig2/<tag>". Each level prints only when the base tag
 * is loggable at that level or the build type is eng or userdebug.
 */
package jp.co.welrirel.android.shoemconfig.util;

import android.os.Build;
import android.util.Log;

/**
 * Utility for a device log control
 *
 */
public class LogUtil {

  private static final String LOG_TAG = "shoemconfig2";
  /**
   * Computed once at class load; on user builds output depends only on Log.isLoggable.
   */
  private static final boolean DEBUG = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

  public static void v(String msg) {
    if (canOutPut(Log.VERBOSE)) {
      Log.v(LOG_TAG, msg);
    }
  }

  public static void v(String tag, String msg) {
    if (canOutPut(Log.VERBOSE)) {
      Log.v(LOG_TAG + "/" + tag, msg);
    }
  }

  public static void d(String msg) {
    if (canOutPut(Log.DEBUG)) {
      Log.d(LOG_TAG, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (canOutPut(Log.DEBUG)) {
      Log.d(LOG_TAG + "/" + tag, msg);
    }
  }

  public static void i(String msg) {
    if (canOutPut(Log.INFO)) {
      Log.i(LOG_TAG, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (canOutPut(Log.INFO)) {
      Log.i(LOG_TAG + "/" + tag, msg);
    }
  }

  public static void w(String msg) {
    if (canOutPut(Log.WARN)) {
      Log.w(LOG_TAG, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (canOutPut(Log.WARN)) {
      Log.w(LOG_TAG + "/" + tag, msg);
    }
  }

  public static void e(String msg) {
    if (canOutPut(Log.ERROR)) {
      Log.e(LOG_TAG, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (canOutPut(Log.ERROR)) {
      Log.e(LOG_TAG + "/" + tag, msg);
    }
  }

  public static void e(String msg, Exception e) {
    if (canOutPut(Log.ERROR)) {
      Log.e(LOG_TAG, msg, e);
    }
  }

  public static void e(String tag, String msg, Exception e) {
    if (canOutPut(Log.ERROR)) {
      Log.e(LOG_TAG + "/" + tag, msg, e);
    }
  }

  public static void wtf(String msg) {
    if (canOutPut(Log.ASSERT)) {
      Log.wtf(LOG_TAG, msg);
    }
  }

  public static void wtf(String tag, String msg) {
    if (canOutPut(Log.ASSERT)) {
      Log.wtf(LOG_TAG + "/" + tag, msg);
    }
  }

  /**
   * isLoggable is checked against the base tag, not the combined one, so one log property for
   * "shoemconfig2" controls every sub-tag.
   */
  private static boolean canOutPut(int logLv) {
    return Log.isLoggable(LOG_TAG, logLv) || DEBUG;
  }
}
