// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the plugin's native library and entry calls; no native
// library is loaded here, and each call is logged under the tag "YSDK_PLUGIN".
package com.tencent.ysdk.framework.dynamic;

import android.util.Log;

public class YSDKDynamicUtil {
    private static final String TAG = "YSDK_PLUGIN";

    public static void loadSo(String name) {
        Log.i(TAG, "loadSo " + name + ": no native library here");
    }

    public static void invoke(String method, Object... args) {
        Log.i(TAG, "invoke " + method);
    }
}
