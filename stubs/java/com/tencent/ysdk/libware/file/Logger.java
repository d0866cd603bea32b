// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): its logger, onto android.util.Log.
package com.tencent.ysdk.libware.file;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
