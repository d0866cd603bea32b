// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the annotation that eFlag's codes carry.
package com.tencent.ysdk.framework.verification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface YSDKSupportVersion {
    String value();
}
