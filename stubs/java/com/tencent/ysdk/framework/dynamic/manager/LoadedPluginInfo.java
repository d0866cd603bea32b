// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): what is known of the loaded plugin.
package com.tencent.ysdk.framework.dynamic.manager;

public class LoadedPluginInfo {
    public final int version;

    public LoadedPluginInfo(int version) {
        this.version = version;
    }
}
