// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the shell class that YSDKInitProvider's keep-rules check looks for.
package com.tencent.ysdk.shell.framework;

public class YSDKInnerApi {
}
