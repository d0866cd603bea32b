/*
 * Receives YSDK login and payment notifications and forwards each outcome to static methods of
 * AppActivity. A failed login also shows a toast through the registered PlatformCallback. The
 * toast uses the description annotated on the matching eFlag field, found by reflection, or a
 * generic message with the raw code when there is none.
 */
package com.renritix.star.ysdk;

import com.renritix.star.AppActivity;
import com.renritix.star.ysdk.core.SdkHolder;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.verification.YSDKDescription;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;

/**
 * YSDK 回调：登录结果和支付结果转给游戏
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Success passes the platform, open id, access token, pf and pf key straight to the game;
        // any other flag counts as a failure.
        if (ret.flag == eFlag.Succ) {
            AppActivity.OnLoginNotify(ret.platform, ret.open_id, ret.access_token, ret.pf, ret.pf_key);
            return;
        }
        AppActivity.loginFail();
        String description = describe(ret.flag);
        // Requires SdkInitializer.init to have registered a PlatformCallback. Example: a flag with
        // no annotated description shows "登录失败：" followed by the number.
        SdkHolder.platformCallback.showToast(description != null ? description : "登录失败：" + ret.flag);
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        // Success needs both a zero ret and the Succ flag. A user cancel is reported apart from
        // every other failure.
        if (ret.ret == 0 && ret.flag == eFlag.Succ) {
            AppActivity.AndroidPaySuccess();
        } else if (ret.flag == eFlag.Pay_User_Cancle) {
            AppActivity.AndroidPayCancel();
        } else {
            AppActivity.AndroidPayFailed();
        }
    }

    /**
     * eFlag 中该返回码的 @YSDKDescription 说明，没有时为 null
     */
    private static String describe(int flag) {
        // Scans eFlag's public fields and reads each annotated one as a static int, returning the
        // first whose value equals flag.
        for (Field field : eFlag.class.getFields()) {
            YSDKDescription description = field.getAnnotation(YSDKDescription.class);
            try {
                if (description != null && field.getInt(null) == flag) {
                    return description.value();
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field ends the scan with null, so the caller falls back to the
                // generic message.
                return null;
            }
        }
        return null;
    }
}
