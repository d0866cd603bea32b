// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): its reflection helper; on() fails for a class that is not there.
package com.tencent.ysdk.framework.dynamic.utils;

public class Reflect {
    public static Class<?> on(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
