/*
 * A ContentProvider whose onCreate Android runs as the process starts, so it loads a plugin
 * through PluginManager, loads a native library and invokes "init" with the application and the
 * loaded plugin info before application code runs. The start time, application, flags and a queue
 * of stat events are static and shared by all methods. A default crash handler treats any uncaught
 * exception within ten seconds of that start as a launch crash and clears the stored
 * preload-plugin preferences. Queued stats are only sent when reportStatList is called. The data
 * methods serve no data.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.stat.DelayReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YSDKInitProvider extends ContentProvider {

    private static final String STAT_PARAM_EVENT_NAME = "eventName";
    private static final String STAT_PARAM_FLAG = "flag";
    private static final String STAT_PARAM_RET_DETAIL = "retDetail";
    private static final String STAT_PARAM_EVENT_PARAMS = "eventParams";
    /**
     * Each entry is a HashMap with the four STAT_PARAM keys; addStatList creates the list on first
     * use and reportStatList only reads it.
     */
    private static ArrayList mStatList;
    private static Application mApplication = null;
    public static final String TAG = "YSDK_INIT";
    public static final String DYNAMIC_TAG = "YSDK_PLUGIN";

    private static boolean mHasInitYSDK;  // 防止多次初始化YSDK
    /**
     * Holds what PluginManager.load returned and stays false if onCreate throws before that call.
     */
    private static boolean mHasLoadPlugin;

    private static final String PROGUARD_RULES_ERROR = "请检查混淆配文件是否配置了-keep class com.tencent.** {*;}";
    private static final String YSDK_DEFAULT_SO = "YSDK";

    private static long mInitStartTime;
    /**
     * A crash counts as a launch crash when it comes at most 10,000 ms after mInitStartTime: a
     * crash 8,000 ms after init clears the plugin preferences, one at 12,000 ms does not.
     */
    private static final long MIN_CRASH_INTERVAL = 10 * 1000;


    /**
     * 检测混淆规则，如果配置了混淆规则就能通过反射找到 YSDKInnerApi
     */
    private void checkProguardRules() {
        try {
            // Reflect.on throws when a class cannot be found under this exact name; the toast then
            // needs mApplication, which onCreate sets before calling this.
            Reflect.on("com.tencent.ysdk.innerapi.DynamicInnerApi");
            Reflect.on("com.tencent.ysdk.shell.framework.YSDKInnerApi");
        } catch (Exception e) {
            Log.e(TAG, PROGUARD_RULES_ERROR);
            Toast.makeText(getApplicationContext(), PROGUARD_RULES_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    public static void clearLoadedPlugin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        // commit writes synchronously, which matters when this runs inside the crash handler just
        // before the process ends.
        sp.edit().clear().commit();
    }

    public static void dealWithLaunchCrash() {
        // If onCreate never set mInitStartTime it is 0, the difference is huge and nothing is
        // cleared.
        if (System.currentTimeMillis() - mInitStartTime <= MIN_CRASH_INTERVAL) {
            clearLoadedPlugin(mApplication);
        }
    }

    public static boolean isLoadPlugin() {
        return mHasLoadPlugin;
    }

    private void registerCrashHandler() {
        // The previous handler is captured before replacement so the new one can chain to it
        // instead of swallowing the crash.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                dealWithLaunchCrash();
                // 交回原来的处理器，崩溃照常上报、结束进程
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private void reportLoadSuccess(long loadTime) {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        // All values are strings; loadResult and errorCode 0 mark success, and the event is only
        // queued here, not sent.
        eventParams.put("loadResult", String.valueOf(0));
        eventParams.put("loadTime", String.valueOf(loadTime));
        eventParams.put("isPreload", String.valueOf(false));
        eventParams.put("errorCode", String.valueOf(0));
        eventParams.put("plugin_ver", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
        addStatList("YSDK_PLUGIN_LOAD", 0, "loadSuccess" , eventParams);
    }

    public static void addStatList(String eventName, int flag, String detail, Map eventParams) {
        if (mStatList == null) {
            mStatList = new ArrayList();
        }
        // The flag is boxed to an Integer here and reportStatList casts it back, so the key types
        // must stay in step between both methods.
        HashMap paramsMap = new HashMap();
        paramsMap.put(STAT_PARAM_EVENT_NAME, eventName);
        paramsMap.put(STAT_PARAM_FLAG, flag);
        paramsMap.put(STAT_PARAM_RET_DETAIL, detail);
        paramsMap.put(STAT_PARAM_EVENT_PARAMS, eventParams);
        mStatList.add(paramsMap);
    }

    private static void reportPluginLoadEventDelay(final String eventName, final int flag, final String retDetail, final Map eventParams) {
        DynamicInnerApi.getDelayReportApiInstance().addDelayReport(new DelayReport(new Runnable() {
            @Override
            public void run() {
                DynamicInnerApi.reportApiEventWithDeviceInfo(eventName, flag, retDetail, eventParams);
            }
        }));
    }

    /**
     * Returns as soon as the thread starts; each entry is wrapped in a DelayReport rather than
     * sent directly, and entries are left in the list afterwards.
     */
    public static void reportStatList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mStatList == null) {
                    return;
                }
                for (Iterator iterator = mStatList.iterator(); iterator.hasNext();) {
                    HashMap hashMap = (HashMap) iterator.next();
                    reportPluginLoadEventDelay((String) hashMap.get(STAT_PARAM_EVENT_NAME),
                            (Integer) hashMap.get(STAT_PARAM_FLAG), (String) hashMap.get(STAT_PARAM_RET_DETAIL),
                            (HashMap) hashMap.get(STAT_PARAM_EVENT_PARAMS));
                }
            }
        });
        thread.start();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where, @Nullable String[] whereArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        // 插件预加载任务
        try {
            Logger.d(TAG, "YSDK init provider");
            mInitStartTime = System.currentTimeMillis();
            // Stored first because registerCrashHandler, checkProguardRules and the catch block
            // all use mApplication.
            mApplication = (Application) getContext();
            registerCrashHandler();
            checkProguardRules();
            // The flag is set only after init is invoked, so if any step before that throws, a
            // later onCreate in the same process would try the whole sequence again.
            if (!mHasInitYSDK) {
                mHasLoadPlugin = PluginManager.getInstance().load(getContext());
                long loadTime = System.currentTimeMillis() - mInitStartTime;

                Logger.d(DYNAMIC_TAG, "load result: " + mHasLoadPlugin);
                Logger.d(DYNAMIC_TAG, "load time: " + loadTime);

                LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();

                // The native library and init call run whether or not the plugin load succeeded.
                YSDKDynamicUtil.loadSo(YSDK_DEFAULT_SO);

                YSDKDynamicUtil.invoke("init", mApplication, loadedPluginInfo);
                Logger.d(TAG, "onCreate: YSDK_INIT: " + String.valueOf(System.currentTimeMillis() - mInitStartTime));

                mHasInitYSDK = true;
                if (mHasLoadPlugin) {
                    reportLoadSuccess(loadTime);
                }
            }
        } catch (Exception e) {
            // Any failure in the init sequence clears the plugin preferences, as a launch crash
            // does, and is swallowed so the provider still finishes creating.
            clearLoadedPlugin(mApplication);
            e.printStackTrace();
        }
        // Always reports false to Android, even after a successful init.
        return false;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri  uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        // The default ContentProvider overload forwards to the selection-based overloads, ending
        // in the five-argument query that returns null.
        return super.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri  uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] whereArgs) {
        return 0;
    }

    public static Context getApplicationContext() {
        // Null until onCreate has run.
        return mApplication;
    }
}
