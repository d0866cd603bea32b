/*
 * Integer return codes the SDK reports, grouped by area with each block in its own numeric range:
 * QQ 1001–1005, WX 2000–2004, login 3100–3105, relation 3201, wakeup 3301–3303, pay 4001–4002,
 * sandbox 5001–5002, certification 6001, deprecation 7001 and cloud 8002–8005. Apart from Succ and
 * Error, each code carries a YSDKDescription annotation naming the cause and what the game should
 * tell the user, and GUEST_LoginFail also carries a YSDKSupportVersion. GUEST_LoginFail is written
 * in hex; 0xbb8 is 3000, just below the login block.
 */
package com.tencent.ysdk.framework.common;

import com.tencent.ysdk.framework.verification.YSDKDescription;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;

/**
 * 返回码
 */
@SuppressWarnings("unused")
public class eFlag {
    /**
     * 以下是基础flag
     */
    public static final int Succ = 0;

    /**
     * The only negative code, used as the generic failure apart from all specific positive codes.
     */
    public static final int Error = -1;

    /**
     * 以下是登录错误flag
     */
    @YSDKDescription("手Q返回用户取消 引导用户重新授权或者分享")
    public static final int QQ_UserCancel = 1001;

    @YSDKDescription("手Q返回登陆失败 引导用户重新授权")
    public static final int QQ_LoginFail = 1002;

    @YSDKDescription("手Q提示登录时网路异常 引导用户检查网络后重试")
    public static final int QQ_NetworkErr = 1003;

    @YSDKDescription("用户手机没有安装手Q 引导用户安装手Q后重试")
    public static final int QQ_NotInstall = 1004;

    @YSDKDescription("用户手机手Q版本太低 引导用户升级手Q后重试")
    public static final int QQ_NotSupportApi = 1005;

    /**
     * The WX codes are declared out of numeric order; callers compare values, so declaration order
     * has no effect.
     */
    @YSDKDescription("用户取消授权 引导用户重新授权或者分享")
    public static final int WX_UserCancel = 2002;

    @YSDKDescription("用户手机没有安装微信 引导用户安装微信后重试")
    public static final int WX_NotInstall = 2000;

    @YSDKDescription("用户手机微信版本太低 引导用户升级微信后重试")
    public static final int WX_NotSupportApi = 2001;

    @YSDKDescription("微信返回登陆失败 引导用户重新授权")
    public static final int WX_LoginFail = 2004;

    @YSDKDescription("用户拒绝授权 引导用户重新授权")
    public static final int WX_UserDeny = 2003;

    @YSDKDescription("本地票据不可用 引导用户重新授权")
    public static final int Login_TokenInvalid = 3100;

    @YSDKDescription("用户账号没有实名认证 引导用户重新授权并认证权")
    public static final int Login_NotRegisterRealName = 3101;

    /**
     * Its description says callers may handle this the same as success while automatic login is
     * still in progress.
     */
    @YSDKDescription("YSDK 自动登录中 无需关注,可以按照成功处理")
    public static final int Login_CheckingToken = 3102;

    /**
     * Its description says the game should cancel its own timeout check rather than notify the
     * user.
     */
    @YSDKDescription("用户需要实名认证，游戏方取消超时验证逻辑，无需通知用户")
    public static final int Login_NeedRegisterRealName = 3103;

    @YSDKDescription("YSDK 免登录信息校验失败 ")
    public static final int Login_Free_Login_Auth_Failed = 3104;

    @YSDKDescription("用户退出登录")
    public static final int Login_User_Logout = 3105;

    /**
     * 支付错误flag
     */
    @YSDKDescription("用户取消支付 引导用户重试")
    public static final int Pay_User_Cancle = 4001;

    /**
     * Its description says to check the payment arguments before letting the user retry.
     */
    @YSDKDescription("支付参数错误  检查参数以后.引导用户重试")
    public static final int Pay_Param_Error = 4002;

    /**
     * Relation关系链错误flag
     */
    @YSDKDescription("没有查询到信息 再次调用接口重试")
    public static final int Relation_RelationNoPerson = 3201;

    /**
     * 唤醒错误
     */
    @YSDKDescription("应用被拉起时无登陆态 显示登录按钮,引导用户授权")
    public static final int Wakeup_NeedUserLogin = 3301;

    /**
     * Its description says the final login result arrives later through a LoginNotify callback, so
     * the game need not act on this code.
     */
    @YSDKDescription("YSDK自动登录中 游戏无需关注（登陆结束结果会通过LoginNotify回调）")
    public static final int Wakeup_YSDKLogining = 3302;

    @YSDKDescription("拉起游戏时存在异账号 游戏需要弹框让用户选择登入游戏的账号")
    public static final int Wakeup_NeedUserSelectAccount = 3303;


    /**
     * 以下是游客模式flag
     */
    @YSDKDescription("单机账号登录失败 引导用户再次尝试")
    @YSDKSupportVersion("1.2.3")
    public static final int GUEST_LoginFail = 0xbb8;


    /**
     * 以下是云游相关flag
     */
    @YSDKDescription("云游不支持该登录平台")
    public static final int Cg_Login_Platform_Not_Support = 8002;
    /**
     * The cloud block starts at 8002; no code is declared for 8001.
     */
    @YSDKDescription("云游微信的授权码为空")
    public static final int Cg_Login_Platform_Wx_Code_Empty = 8003;
    @YSDKDescription("云游该登录平台没找到")
    public static final int Cg_Platform_Not_Found = 8004;
    @YSDKDescription("云游戏应用宝返回授权登录失败或者取消")
    public static final int Cg_Yyb_Return_Auth_Login_Result = 8005;

    /**
     * 其他错误
     */
    @YSDKDescription("没有获取到应用宝登录态")
    public static final int Sandbox_User_No_Login = 5001;

    /**
     * Both sandbox codes describe login state that could not be used: 5001 when none was obtained,
     * 5002 when its type is unsupported.
     */
    @YSDKDescription("暂不支持的登录类型")
    public static final int Sandbox_User_No_Support = 5002;

    /**
     * 以下是error
     */
    //没有查询到信息 再次调用接口重试
    @YSDKDescription("没有查询到信息 再次调用接口重试")
    public static final int Certification_No_Found_Error = 6001;
    //方法已经废弃
    @YSDKDescription("方法已经废弃")
    public static final int METHOD_DEPRECATED = 7001;
}
