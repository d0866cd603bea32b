/*
 * Drives the activity's ad entry points and checks what reaches the engine log, toasts and started
 * activities. Rewarded video is driven through the static calls, and also by firing the ad
 * listener's callbacks, which are read from the ad object by reflection. The self ad tests
 * register a launchable activity in the shadow package manager, so the app can find and start the
 * promoted game.
 */
package com.renritix.star;

import static com.renritix.star.AppHost.lastEngineLine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.renritix.star.util.DownloadConfirmHelper;
import com.renritix.star.util.SelfAdManager;
import com.tencent.tmgp.yystar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Reward video, self ad and ad reporting. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Prefix of the engine call whose argument the tests check: 0 after an ad was shown, 1 after a
     * close with neither reward nor click, and 2 when VideoShow had nothing it could show.
     */
    private static final String DISMISSED = "cc.director.AdvertiseIF.AndroidAdDismissedCallback(";

    /**
     * Registers an activity for the promoted package with a MAIN/LAUNCHER filter in the shadow
     * package manager, which turns selfAdApkExist from 0 to 1. The component is returned so tests
     * can compare it with the intents the app starts.
     */
    private static ComponentName installPromotedGame(AppActivity activity) {
        String pkg = SelfAdManager.ApkInfo.packageName;
        ComponentName game = new ComponentName(pkg, pkg + ".MainActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        return game;
    }

    @Test
    public void videoAnswersTwoUntilLoadedThenPlaysOnce() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.VideoShow();
        assertEquals("广告还未加载，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(DISMISSED + "2);", lastEngineLine());
        // AppHost.engine is called here only for its main-looper idle, which lets the queued load
        // finish before adLoaded is read.
        AppActivity.VideoLoad();
        AppHost.engine();
        assertTrue(activity.adLoaded);
        AppActivity.VideoShow();
        assertEquals(DISMISSED + "0);", lastEngineLine());
        assertTrue(activity.rewardVideoAd.hasShown());

        // The same ad cannot be shown twice: this call gives the already-shown toast and code 2.
        AppActivity.VideoShow();
        assertEquals("此条广告已经展示过，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(DISMISSED + "2);", lastEngineLine());
    }

    @Test
    public void closeRulesForInstallDownloadAndNoReward() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.VideoLoad();
        AppHost.engine();
        // The listener is read from the ad's private field, so its callbacks can be fired in any
        // order without a real ad.
        RewardVideoADListener ad = ReflectionHelpers.getField(activity.rewardVideoAd, "listener");

        // clicked, closed after installMinSec: counted as installed
        AppActivity.setInstallMinSec(0);
        ad.onADShow();
        ad.onADClick();
        ad.onADClose();
        assertEquals(1, AppActivity.getVideoClicked());
        assertEquals(1, AppActivity.getVideoInstalled());
        assertEquals(DISMISSED + "0);", lastEngineLine());

        // downloaded without a download start: not installed
        ad.onADShow();
        // Reporting a download before the click means the close counts nothing as installed, even
        // with installMinSec still 0.
        AppActivity.TxAdHasDowndload();
        ad.onADClick();
        ad.onADClose();
        // This reads 0 after having read 1, so the installed count does not add up across these
        // show-close rounds.
        assertEquals(0, AppActivity.getVideoInstalled());

        // neither reward nor click, then a second close that sends nothing
        ad.onADShow();
        ad.onADClose();
        assertEquals(DISMISSED + "1);", lastEngineLine());
        // A close with no new onADShow before it must send no engine line, so the log sizes before
        // and after are compared.
        int sent = AppHost.engine().size();
        ad.onADClose();
        assertEquals(sent, AppHost.engine().size());
    }

    @Test
    public void adBookkeepingTheGameReadsAndSets() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.setAdConfig("{\"txAdTimer\":5,\"ttAdTimer\":7,\"index\":3}");
        // Text that is not JSON leaves the timers set by the previous call as they were.
        AppActivity.setAdConfig("not json");
        assertEquals(5, activity.txAdTimer);
        assertEquals(7, activity.ttAdTimer);
        assertEquals(1, AppActivity.getVideoType());
        AppActivity.changeVideoType();
        assertEquals(0, AppActivity.getVideoType());

        // the type turns once its timer has run out
        activity.lastVideoTime = System.currentTimeMillis() - 6000;
        AppActivity.VideoShow();
        assertEquals(1, AppActivity.getVideoType());

        AppActivity.setInstallMinSec(20);
        // A pause followed by a resume makes the activity tell the engine to reset its show-video
        // state.
        activity.onPause();
        activity.onResume();
        assertEquals("cc.director.AdvertiseIF.resetIsShowVideo();", lastEngineLine());
    }

    @Test
    public void selfAdFindsLaunchesAndShowsThePromotedGame() {
        AppActivity activity = AppHost.launch().get();
        assertEquals(0, AppActivity.selfAdApkExist());
        assertEquals(SelfAdManager.ApkInfo.apkName, AppActivity.getSelfAdApkName());
        ComponentName game = installPromotedGame(activity);
        assertEquals(1, AppActivity.selfAdApkExist());
        AppActivity.launchApp();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());

        // With the self ad switched on, VideoShow opens SelfAdActivity for result with request
        // code 100001 instead of a video.
        AppActivity.setSelfAd(1);
        AppActivity.VideoShow();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelfAdActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(100001, opened.requestCode);

        ActivityController<SelfAdActivity> selfAd = Robolectric.buildActivity(SelfAdActivity.class, opened.intent).setup();
        selfAd.get().findViewById(R.id.btn_self_ad_launch).performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(selfAd.get().isFinishing());

        // Even a cancelled result from the self ad screen is reported as dismiss code 0, and it
        // leaves selfAdPending set.
        shadowOf(activity).receiveResult(opened.intent, SelfAdActivity.RESULT_CANCELED, null);
        assertEquals(DISMISSED + "0);", lastEngineLine());
        assertTrue(activity.selfAdPending);
    }

    @Test
    public void downloadConfirmAsksThePlayer() {
        AppActivity activity = AppHost.launch().get();
        List<String> answers = new ArrayList<>();
        DownloadConfirmCallBack callBack = new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // Each call shows an AlertDialog; the positive button maps to onConfirm and the negative
        // to onCancel, in the order pressed.
        DownloadConfirmHelper.listener.onDownloadConfirm(activity, 0, "", callBack);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadConfirmHelper.listener.onDownloadConfirm(activity, 0, "", callBack);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.engine();
        assertEquals(List.of("confirm", "cancel"), answers);
    }

    @Test
    public void gdtActionsAreReported() {
        AppHost.launch();
        // Logged under the GDTAction tag: channel 0 is logged as QQ and 1 as WX, and a purchase of
        // 6 appears as id_600 with amount 600.
        AppActivity.GDTAction_Login(0);
        AppActivity.GDTAction_Register(1);
        AppActivity.GDTAction_Purchase(6);
        AppActivity.GDTAction_setUserUniqueId(42);
        List<String> actions = AppHost.logs("GDTAction");
        assertTrue(actions.containsAll(List.of("onLogin QQ true", "onRegister WX true",
                "onPurchase 道具 钻石 id_600 1 yyb CNY 600 true", "setUserUniqueId 42")));
    }
}
