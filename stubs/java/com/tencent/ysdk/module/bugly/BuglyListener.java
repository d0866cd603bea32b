// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the crash report listener; the stand-in makes no calls to it.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
