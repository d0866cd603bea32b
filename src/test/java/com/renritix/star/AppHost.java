package com.renritix.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (the provider at process start, then the launcher activity) and reads what
 * the engine stand-in and the SDK stand-ins were handed.
 */
final class AppHost {
    /**
     * Starts a fresh process as Android does: the provider first, then the activity through
     * create, start and resume.
     */
    static ActivityController<AppActivity> launch() {
        // Cleared so that engine() and logs() see only this launch.
        ShadowLog.clear();
        // a new process: the provider's statics start over, and it is created with the Application as its context
        ReflectionHelpers.setStaticField(YSDKInitProvider.class, "mHasInitYSDK", false);
        ReflectionHelpers.setStaticField(YSDKInitProvider.class, "mStatList", null);
        Application application = RuntimeEnvironment.getApplication();
        // Looked up by its authority, so attachInfo gets the ProviderInfo from the manifest.
        ProviderInfo info = application.getPackageManager().resolveContentProvider("com.tencent.tmgp.yystar.ysdkinitprovider", 0);
        new YSDKInitProvider().attachInfo(application, info);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Each line the bridge logs under its TAG is one call into the engine.
     */
    static List<String> engine() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static String lastEngineLine() {
        List<String> engine = engine();
        // "" when nothing has been sent yet.
        return engine.isEmpty() ? "" : engine.get(engine.size() - 1);
    }

    static List<String> logs(String tag) {
        // Idle first so that work posted to the main thread has logged before the read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // VERBOSE entries are left out; only the other levels count as messages.
            if (item.type != Log.VERBOSE) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 s, before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out");
    }
}
