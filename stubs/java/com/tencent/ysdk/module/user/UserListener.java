// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the sign-in callback.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
