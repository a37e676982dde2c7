/*
 * Thin wrappers over android.util.Log that tag each message with the given context's package name.
 * Only i, w and e write anything; d, v and showToast have empty bodies, so their messages never
 * reach the log.
 */
package jp.co.welrirel.android.shoemconfig.util;

import android.content.Context;
import android.util.Log;

/*
 * Redirect to Log
 */
public class DBGLog {
	public static void d(Context context, String log) {
	}

	public static void d(Context context, String log, Throwable t) {
	}
	
	public static void showToast(Context context, String toastText) {
    }
	
	public static void v(Context context, String log) {
	}

	public static void v(Context context, String log, Throwable t) {
    }
	
	public static void i(Context context, String log) {
		// The context must be non-null, because its package name is read to build the tag.
		Log.i(context.getPackageName(), log);
	}

	public static void i(Context context, String log, Throwable t) {
		Log.i(context.getPackageName(), log, t);
	}
	
	public static void w(Context context, String log) {
        Log.w(context.getPackageName(), log);
    }

    public static void w(Context context, String log, Throwable t) {
        Log.w(context.getPackageName(), log, t);
    }
    
    public static void e(Context context, String log) {
		Log.e(context.getPackageName(), log);
	}
    
    public static void e(Context context, String log, Throwable t) {
		Log.e(context.getPackageName(), log, t);
	}
}
