/*
 * Process-wide singleton that forwards the host Activity's resume, pause, stop, restart and
 * destroy events, plus new intents, to YSDK. attach must be called first, because each forward
 * passes the stored Activity. The remaining hooks do nothing, so the Activity can call every
 * lifecycle method the same way.
 */
package com.renritix.star;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;

/**
 * APP 生命周期处理：把 Activity 的生命周期转给 YSDK
 */
public class AppLifecycle {
    private static final AppLifecycle INSTANCE = new AppLifecycle();

    /**
     * Held strongly until the next attach replaces it; if attach was never called it is null, and
     * null is what gets passed on.
     */
    private Activity activity;

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void attachView(GLSurfaceView view, Activity activity) {
    }

    public void onStart() {
    }

    public void onResume() {
        YSDKApi.onResume(activity);
    }

    public void onPause() {
        YSDKApi.onPause(activity);
    }

    public void onStop() {
        YSDKApi.onStop(activity);
    }

    public void onRestart() {
        YSDKApi.onRestart(activity);
    }

    public void onDestroy() {
        YSDKApi.onDestroy(activity);
    }

    /**
     * Only the intent is passed on; this forward does not use the attached Activity.
     */
    public void onNewIntent(Intent intent) {
        YSDKApi.handleIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
