package com.renritix.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the provider at process start, then the launcher activity) and reads what
 * the engine stand-in and the SDK stand-ins were handed.
 */
final class AppHost {
    static final String PROVIDER_AUTHORITY = "com.tencent.tmgp.yystar.ysdkinitprovider";

    static ActivityController<AppActivity> launch() {
        ShadowLog.clear();
        // a new process: the provider's statics start over
        ReflectionHelpers.setStaticField(YSDKInitProvider.class, "mHasInitYSDK", false);
        ReflectionHelpers.setStaticField(YSDKInitProvider.class, "mStatList", null);
        // as Android does at process start: the provider the manifest declares, with the Application as its context
        Application application = RuntimeEnvironment.getApplication();
        ProviderInfo info = application.getPackageManager().resolveContentProvider(PROVIDER_AUTHORITY, 0);
        new YSDKInitProvider().attachInfo(application, info);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs what was posted to the main thread, then lists what the engine received, in order. */
    static List<String> engine() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type != Log.VERBOSE) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
