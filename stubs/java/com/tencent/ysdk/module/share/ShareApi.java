// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the share module; it keeps the callback, there being no share here.
package com.tencent.ysdk.module.share;

public class ShareApi implements IShareApi {
    private static final ShareApi INSTANCE = new ShareApi();
    private ShareCallBack callBack;

    public static IShareApi getInstance() {
        return INSTANCE;
    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
    }
}
