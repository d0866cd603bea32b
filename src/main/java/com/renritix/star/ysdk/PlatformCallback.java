package com.renritix.star.ysdk;

/**
 * 平台回调：由游戏 Activity 实现，用于提示玩家
 */
public interface PlatformCallback {
    /**
     * YSDKCallback shows login failure text through this; it is registered by SdkInitializer.init.
     */
    void showToast(String text);
}
