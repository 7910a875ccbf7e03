/*
 * d and e pass fixed levels to log, which adds them to Log.VERBOSE: DEBUG (1) gives Log.DEBUG (3)
 * and ERROR (4) gives Log.ERROR (6).
 */
package com.mobvista.sdk.framework.debug.log;

import android.util.Log;

/**
 * Writes to the Android log; a level counts up from VERBOSE as Android's priorities do.
 */
public class Logger {
    public static final int DEBUG = 1;
    public static final int ERROR = 4;

    public static void d(String tag, String msg) {
        log(DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    public static void log(int level, String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.println(Log.VERBOSE + level, tag, String.valueOf(msg));
    }
}
