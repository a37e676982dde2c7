package jp.co.welrirel.android.shoemconfig.extra.common;

import android.util.Log;

/**
 * Logging wrapper that writes to logcat under one tag; v, enter and exit do nothing, so only d, i
 * and e reach the log.
 */
public class DbgLog {

    private static final boolean isPrint = false;

    private static final boolean isPrintLine = false;

    private static final boolean isStdout = false;

    private static final String TAG = "shoemconfig2.extra";

    private enum LEVEL {
        /**
         * Verbose
         */
        V,

        /**
         * Debug
         */
        D,

        /**
         * Information
         */
        I,

        /**
         * Error
         */
        E
    }

    /**
     * method for verbose (debug)
     *
     * @param log output log
     */
    public static void v(final String log) {
        // NOP
    }

    /**
     * method for debug
     *
     * @param log output log
     */
    public static void d(final String log) {
        // isPrintLine is false and log ignores isLine, so no line number is ever added.
        log(LEVEL.D, log, isPrintLine);
    }

    /**
     * method for information
     *
     * @param log output log
     */
    public static void i(final String log) {
        log(LEVEL.I, log, isPrintLine);
    }

    /**
     * method for error
     *
     * @param log output log
     */
    public static void e(final String log) {
        // A null message, such as a null getMessage() passed from a catch block, is logged as
        // "unspecified" so the error line is not lost.
        if (log == null) {
            log(LEVEL.E, "unspecified", isPrintLine);
        } else {
            log(LEVEL.E, log, isPrintLine);
        }
    }

    /**
     * method for entering
     */
    public static void enter() {
        // NOP
    }

    /**
     * method for entering
     *
     * @param log output log
     */
    public static void enter(final String log) {
        // NOP
    }

    /**
     * method for exiting
     */
    public static void exit() {
        // NOP
    }

    /**
     * method for exiting
     *
     * @param log output log
     */
    public static void exit(final String log) {
        // NOP
    }

    /**
     * output-log method
     *
     * @param level  log level
     * @param log    output log
     * @param isLine compose line number
     */
    private static void log(final LEVEL level, final String log, final boolean isLine) {
        // A null message is dropped without output for d and i.
        if (log == null) {
            return;
        }
        if (LEVEL.E == level) {
            Log.e(TAG, log);
        } else if (LEVEL.D == level) {
            Log.d(TAG, log);
        } else if (LEVEL.I == level) {
            Log.i(TAG, log);
        } else if (LEVEL.V == level) {
            Log.v(TAG, log);
        }
    }

    /**
     * get header information method
     *
     * @return header information
     */
    @SuppressWarnings("unusedCatachBlock")
    private static String getMethod(final boolean isGetLine) {
        String method = "";

        // On any failure, such as a stack too short for index 3, the empty string is returned.
        try {
            // Frame 0 is getMethod, frame 1 its caller, and so on. Index 3 assumes getMethod sits
            // two calls below the public d/i/e entry point.
            final StackTraceElement element = new Throwable().getStackTrace()[3];
            String clsName = element.getClassName();
            final int indexOfDot = clsName.lastIndexOf('.');
            if (0 <= indexOfDot) {
                // This trims the package, so "a.b.Foo" becomes "Foo". A name without a dot is kept
                // whole.
                clsName = clsName.substring(indexOfDot + 1);
            }
            final String mtdName = element.getMethodName();
            method = "";
            // The result looks like "Foo#bar:", or "Foo#bar:42:" when the line number is included.
            method = method.concat(clsName).concat("#").concat(mtdName).concat(
                    ":");

            if (isGetLine) {
                final String pointer = Integer.toString(element
                        .getLineNumber())
                        .concat(":");
                method = method.concat(pointer);
            }
        } catch (final Exception e) {
            // NOP
        }

        return method;
    }
}
