// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the anti-addiction listener; the stand-in makes no calls to it.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiAddictListener {
}
