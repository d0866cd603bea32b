// Stand-in for the Cocos2d-x JavaScript bridge: there is no JS engine here, so each script the game would
// run is logged under the tag "Cocos2dxJSBridge", where runs and tests read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJSBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
