// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the share module.
package com.tencent.ysdk.module.share;

public interface IShareApi {
    void regShareCallBack(ShareCallBack callBack);
}
