// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): a sign-in result.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String access_token = "";
    public String pf = "";
    public String pf_key = "";
}
