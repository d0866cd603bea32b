// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the pay result callback.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
