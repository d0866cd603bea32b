// Stand-in for Tencent GDT action reporting (ad analytics SDK, not here): each action is logged with its values
// under the tag "GDTAction".
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {
    public static final String TAG = "GDTAction";

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }

    public static void setUserUniqueId(String userId) {
        Log.i(TAG, "setUserUniqueId " + userId);
    }
}
