/*
 * Registers the platform callback and installs a main-thread Handler in SdkHolder; init must run
 * before any message is sent. A pay message carries a space-separated string that is split and
 * passed to YSDK recharge, with SdkHolder.sdkCallback as the listener.
 */
package com.renritix.star.ysdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renritix.star.ysdk.core.SdkHolder;
import com.tencent.ysdk.api.YSDKApi;

public class SdkInitializer {
    public static final int MSG_PAY = 4;

    /**
     * 登记平台回调，并在主线程建立消息处理器
     */
    public static void init(PlatformCallback callback) {
        SdkHolder.platformCallback = callback;
        SdkHolder.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_PAY) {
                    // 充值参数：分区ID 金额 金额是否可修改
                    String[] words = ((String) msg.obj).split(" ");
                    // Example: "1 600 1" gives zone "1" and amount "600" with the amount
                    // modifiable; any third word other than "1" makes the amount fixed.
                    YSDKApi.recharge(words[0], words[1], "1".equals(words[2]), SdkHolder.sdkCallback);
                    return true;
                }
                // Returning false passes other message types on to the Handler's own
                // handleMessage.
                return false;
            }
        });
    }
}
