/*
 * Stores an int under a key in a private SharedPreferences file. apply updates memory at once and
 * writes to disk asynchronously.
 */
package com.renritix.star.ysdk.storage;

import android.content.Context;

/**
 * YSDK 相关的本地存储
 */
public class SdkHelper {
    private static final String PREFS_NAME = "ysdk_sdk_helper";

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
