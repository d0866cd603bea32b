/*
 * Thin static wrappers over android.util.Log at debug, warning and error level, passing the tag
 * and message through unchanged.
 */
package com.sdk.core.app.util;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
