/*
 * Launches AppActivity through AppHost and checks what onCreate set up: the Cocos surface, the ad
 * container, a cache file, the SDK holder and the logged SDK calls. It then drives the remaining
 * lifecycle callbacks and checks that each one was forwarded to the SDK log.
 */
package com.renritix.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renritix.star.ysdk.core.SdkHolder;
import com.tencent.tmgp.yystar.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The start: AppActivity launched as the launcher activity, through its whole lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void startsAndRunsItsLifecycle() throws Exception {
        ActivityController<AppActivity> controller = AppHost.launch();
        AppActivity activity = controller.get();

        // The GL surface sits first in its FrameLayout parent.
        FrameLayout frame = (FrameLayout) activity.getGLSurfaceView().getParent();
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(activity.findViewById(R.id.express_container) instanceof RelativeLayout);
        // onCreate writes temp.txt into the external cache dir with the single line k=v.
        File temp = new File(activity.getExternalCacheDir(), "temp.txt");
        assertEquals("k=v\n", new String(Files.readAllBytes(temp.toPath()), "UTF-8"));
        assertSame(activity, SdkHolder.activity);
        assertNotNull(SdkHolder.handler);
        assertTrue(AppHost.logs("GDTAction").contains("logAction START_APP"));
        assertTrue(AppHost.logs("YSDKApi").contains("onResume"));

        Bundle state = new Bundle();
        // One bundle carries state from save to restore, and the chain passes through the
        // callbacks once more before destroy.
        controller.pause().saveInstanceState(state).stop().restart().start().restoreInstanceState(state)
                .resume().newIntent(new Intent()).pause().stop().destroy();
        assertTrue(AppHost.logs("YSDKApi").containsAll(java.util.Arrays.asList("onPause", "onStop", "onRestart", "handleIntent", "onDestroy")));

        // launched again into the task: it finishes
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // The task-root flag is set before create because the activity makes its finish decision
        // there.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
    }
}
