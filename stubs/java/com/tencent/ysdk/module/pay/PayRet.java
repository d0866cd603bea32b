// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): a pay result: ret 0 is paid, flag says why not.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public String msg = "";
}
