/*
 * Checks whether the promoted game's package is installed and starts it. Both calls go through the
 * Activity held in SdkHolder, which must be set first.
 */
package com.renritix.star.util;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.renritix.star.ysdk.core.SdkHolder;

/**
 * 自家广告：推广的游戏是否已安装，以及启动它
 */
public class SelfAdManager {
    public static class ApkInfo {
        public static final String apkName = "YOUR_SELF_AD_APK_NAME";
        public static final String packageName = "YOUR_SELF_AD_PACKAGE_NAME";
    }

    public static boolean isApkExist() {
        try {
            // Flag 0 requests no extra package details; only whether NameNotFoundException is
            // thrown matters.
            SdkHolder.activity.getPackageManager().getPackageInfo(ApkInfo.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launch() {
        Intent intent = SdkHolder.activity.getPackageManager().getLaunchIntentForPackage(ApkInfo.packageName);
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and then nothing happens.
        if (intent != null) {
            SdkHolder.activity.startActivity(intent);
        }
    }
}
