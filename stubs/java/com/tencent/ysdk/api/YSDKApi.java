// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): its entry point. Sign-in makes a local account for the
// platform and answers the user listener on the main thread after the call returns; billing always answers
// unpaid; the lifecycle and the other calls are logged under the tag "YSDKApi".
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.util.UUID;

public class YSDKApi {
    public static final String TAG = "YSDKApi";

    private static UserListener userListener;
    private static UserLoginRet account;

    private static void log(String call) {
        Log.i(TAG, call);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static void init(boolean autoLogin) {
        log("init");
    }

    public static void setUserListener(UserListener listener) {
        log("setUserListener");
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        log("setBuglyListener");
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        log("setAntiAddictListener");
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        log("setAntiRegisterWindowCloseListener");
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        log("setAntiAddictLogEnable " + enable);
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        log("setScreenCapturer");
    }

    public static void login(final ePlatform platform) {
        log("login " + platform);
        final UserLoginRet ret = new UserLoginRet();
        ret.flag = eFlag.Succ;
        ret.platform = platform.val();
        ret.open_id = token();
        ret.access_token = token();
        ret.pf = "desktop_m_" + platform.name().toLowerCase();
        ret.pf_key = token();
        account = ret;
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        log("logout");
        account = null;
    }

    public static void queryUserInfo(ePlatform platform, final UserRelationListener listener) {
        log("queryUserInfo " + platform);
        final UserRelationRet ret = new UserRelationRet();
        if (account != null && account.platform == platform.val()) {
            PersonInfo person = new PersonInfo();
            // The nickname is made from player_ and the first six open-id characters, and the
            // picture is left empty, where YSDK returns the signed-in player's own profile.
            person.nickName = "player_" + account.open_id.substring(0, 6);
            person.pictureMiddle = "";
            ret.persons.add(person);
        } else {
            ret.flag = eFlag.Relation_RelationNoPerson;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnRelationNotify(ret);
            }
        });
    }

    // 计费替身：没有计费服务，总是回答未支付
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, final PayListener listener) {
        log("recharge " + zoneId + " " + saveValue + " " + isCanChange);
        final PayRet ret = new PayRet();
        ret.ret = -1;
        ret.flag = eFlag.Error;
        ret.msg = "no billing service";
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void handleIntent(Intent intent) {
        log("handleIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode);
    }
}
