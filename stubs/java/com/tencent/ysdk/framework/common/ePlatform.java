// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the sign-in platforms and their codes.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    private final int code;

    ePlatform(int code) {
        this.code = code;
    }

    public int val() {
        return code;
    }
}
