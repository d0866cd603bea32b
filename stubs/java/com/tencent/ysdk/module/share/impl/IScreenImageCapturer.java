// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the screen capturer that a share uses.
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
