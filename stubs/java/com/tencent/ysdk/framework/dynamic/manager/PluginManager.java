// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the plugin loader. A plugin counts as preloaded when the
// "sp_preload_plugin" preferences hold its version (YSDKInitProvider.clearLoadedPlugin clears them).
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

public class PluginManager {
    public static final String KEY_PLUGIN_VERSION = "plugin_version";
    private static final PluginManager INSTANCE = new PluginManager();

    private LoadedPluginInfo loadedPluginInfo;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public boolean load(Context context) {
        int version = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE).getInt(KEY_PLUGIN_VERSION, -1);
        loadedPluginInfo = version < 0 ? null : new LoadedPluginInfo(version);
        return loadedPluginInfo != null;
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return loadedPluginInfo;
    }

    public int getLoadedPluginVersion() {
        return loadedPluginInfo == null ? 0 : loadedPluginInfo.version;
    }
}
