package com.renritix.star;

import static com.renritix.star.AppHost.lastEngineLine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.renritix.star.ysdk.core.SdkHolder;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Sign-in, pay and SDK start-up through the YSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YsdkTest {

    private static int lastLoginType(AppActivity activity) {
        return activity.getSharedPreferences("ysdk_sdk_helper", Context.MODE_PRIVATE).getInt("KEY_LAST_LOGIN_SUCC_TYPE", 0);
    }

    @Test
    public void loginWithWeChatThenQqNotifiesTheGameWithTheProfile() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.login();
        String wx = lastEngineLine();
        assertTrue(wx, wx.startsWith("cc.find('Canvas').emit('YSDK_LOGIN_NOTIFY','{\"account_type\":\"wx\",\"openid\":\""));
        // The YSDKApi stub's queryUserInfo names the player player_ plus the first six open-id
        // characters and leaves the picture empty, which is why the line must end with an empty
        // headimgurl.
        assertTrue(wx, wx.contains("\"nickname\":\"player_") && wx.endsWith("\"headimgurl\":\"\"}');"));
        assertEquals(2, lastLoginType(activity));

        AppActivity.loginQQ();
        assertTrue(lastEngineLine().contains("{\"account_type\":\"qq\""));
        assertEquals(1, lastLoginType(activity));
        // Two sign-ins must log setUserListener only once but logout twice, one per sign-in.
        assertEquals(1, Collections.frequency(AppHost.logs("YSDKApi"), "setUserListener"));
        assertEquals(2, Collections.frequency(AppHost.logs("YSDKApi"), "logout"));
    }

    @Test
    public void failedLoginSendsLoginFailAndToastsTheFlagsDescription() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.login();
        AppHost.engine();
        UserLoginRet ret = new UserLoginRet();
        ret.flag = eFlag.WX_UserCancel;
        // Calling the callback directly injects a failure the stub cannot produce, since its login
        // always answers eFlag.Succ.
        SdkHolder.sdkCallback.OnLoginNotify(ret);
        assertEquals("cc.find('Canvas').emit('YSDK_LOGIN_FAIL','');", lastEngineLine());
        assertEquals(-1, activity.loginType);
        // For WX_UserCancel the toast is that flag's own description; for eFlag.Error below, the
        // expected toast is the generic failure text followed by -1.
        assertEquals("用户取消授权 引导用户重新授权或者分享", ShadowToast.getTextOfLatestToast());

        ret.flag = eFlag.Error;
        SdkHolder.sdkCallback.OnLoginNotify(ret);
        assertEquals("登录失败：-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payGoesToBillingWhichAnswersUnpaid() {
        AppHost.launch();
        AppActivity.login();
        AppActivity.Pay(0, 6, "钻石", "60钻石", "token");
        // The logged zone id is 1 although Pay's first argument is 0, and the amount 6 arrives as
        // the save value.
        assertTrue(AppHost.logs("YSDKApi").contains("recharge 1 6 true"));
        assertEquals("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidPayFailed', true) );", lastEngineLine());
    }

    @Test
    public void paidAndCancelledResultsReachTheGame() {
        AppHost.launch();
        AppActivity.login();
        AppHost.engine();
        PayRet ret = new PayRet();
        // A freshly built PayRet, with ret and flag left at their defaults, is expected to count
        // as paid.
        SdkHolder.sdkCallback.OnPayNotify(ret);
        assertTrue(lastEngineLine().contains("'AndroidPaySuccess'"));
        ret.ret = -1;
        ret.flag = eFlag.Pay_User_Cancle;
        SdkHolder.sdkCallback.OnPayNotify(ret);
        assertTrue(lastEngineLine().contains("'AndroidPayCancel'"));
    }

    @Test
    public void requestPermissionInitsTheSdkOnceAndAsksForMissingPermissions() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.requestPermission();
        // The second call checks that SDK setup is not repeated, so every setup call below must
        // appear exactly once.
        AppActivity.requestPermission();
        List<String> sdk = AppHost.logs("YSDKApi");
        for (String call : List.of("init", "setUserListener", "setBuglyListener", "setAntiAddictListener",
                "setAntiRegisterWindowCloseListener", "setScreenCapturer")) {
            assertEquals(call, 1, Collections.frequency(sdk, call));
        }
        // Robolectric grants no runtime permissions by default, so both are expected as missing in
        // one request under code 1024.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void providerLoadsAPreloadedPluginReportsItAndAnEarlyCrashClearsIt() throws Exception {
        SharedPreferences plugin = RuntimeEnvironment.getApplication().getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        plugin.edit().putInt("plugin_version", 7).commit();
        Throwable[] reported = new Throwable[1];
        // Installed before launch so the test can check below that the handler in place after
        // launch still passes crashes on to this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported[0] = e);
        AppHost.launch();
        assertTrue(YSDKInitProvider.isLoadPlugin());
        assertTrue(AppHost.logs("YSDK_PLUGIN").contains("invoke init"));
        assertNull(ShadowToast.getTextOfLatestToast());

        YSDKInitProvider.reportStatList();
        AppHost.await(() -> !ShadowLog.getLogsForTag("YSDK_REPORT").isEmpty());
        String report = ShadowLog.getLogsForTag("YSDK_REPORT").get(0).msg;
        assertTrue(report, report.startsWith("YSDK_PLUGIN_LOAD flag=0 loadSuccess") && report.contains("plugin_ver=7"));

        Error crash = new Error();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The default handler is process-wide, so it is reset before the asserts to keep later
        // tests from inheriting it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertFalse(plugin.contains("plugin_version"));
        assertSame(crash, reported[0]);
    }
}
