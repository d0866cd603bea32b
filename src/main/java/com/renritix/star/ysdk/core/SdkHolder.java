/*
 * Static registry shared by the YSDK glue code: the current Activity, the platform callback, the
 * listeners and the main-thread Handler. All of them are plain public statics with no
 * synchronization; initialization code sets them and the rest reads them. sendMessage needs
 * SdkInitializer.init to have run first, so that handler exists.
 */
package com.renritix.star.ysdk.core;

import android.app.Activity;
import android.os.Handler;

import com.renritix.star.ysdk.PlatformCallback;
import com.renritix.star.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;

import java.lang.ref.WeakReference;

/**
 * YSDK 相关的全局对象：当前 Activity、各监听器和主线程消息处理器
 */
public class SdkHolder {
    public static Activity activity;
    public static WeakReference<Activity> activityRef;
    public static PlatformCallback platformCallback;
    public static Handler handler;

    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static YSDKCallback sdkCallback;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;

    /**
     * 发消息给主线程处理器
     *
     * @param type  消息类型，4 为支付
     * @param data  附带数据
     * @param words 以空格分隔的参数
     */
    public static void sendMessage(int type, int data, String words) {
        // obtainMessage puts data in arg1, 0 in arg2 and words in obj; the pay handler splits obj
        // on spaces.
        handler.sendMessage(handler.obtainMessage(type, data, 0, words));
    }

    /**
     * 登出上一个账号
     */
    public static void clearLoginState() {
        YSDKApi.logout();
    }
}
