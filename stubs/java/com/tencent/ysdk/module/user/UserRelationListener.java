// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the profile query callback.
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
