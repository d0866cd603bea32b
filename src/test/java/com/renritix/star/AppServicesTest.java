/*
 * Exercises the activity's system-facing services: apk update download with a digest check, the
 * privacy dialog, exit confirmation, the clipboard and external links. The update test serves
 * bytes from a loopback HttpServer and waits for either an install intent or a DownloadManager log
 * line, since the download runs asynchronously. Dialogs are found through Robolectric's
 * latest-dialog shadows and driven by clicking their buttons.
 */
package com.renritix.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.yystar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** App update, privacy guide, exit, clipboard and links. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * Bytes served as the apk; install checks compare the saved file with them, and APK_MD5 is the
     * digest the update accepts for them.
     */
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private static final String APK_MD5 = "441f18c45d9c1af892034542fbadd0b7";

    /**
     * Port 0 lets the system pick a free port, so the URL is built from the address the server
     * actually bound.
     */
    private static String serveApk(HttpServer server) {
        server.createContext("/star.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/star.apk";
    }

    /**
     * The one-element array carries the started intent out of the lambda. The wait ends on either
     * an install or a DownloadManager log, and it returns null when only the log came.
     */
    private static Intent awaitInstall(AppActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppHost.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || !ShadowLog.getLogsForTag("DownloadManager").isEmpty());
        return started[0];
    }

    @Test
    public void updateInstallsOnlyANewerApkWithItsMd5() throws Exception {
        AppActivity activity = AppHost.launch().get();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try {
            String url = serveApk(server);
            // With version code 1, no install intent is started.
            AppActivity.update_apk(url, 1, "1.0", "same", APK_MD5);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());

            // A digest that does not match the served bytes logs an md5 mismatch, starts nothing
            // and leaves no star.apk behind.
            AppActivity.update_apk(url, 2, "1.1", "fixes", "00000000000000000000000000000000");
            assertNull(awaitInstall(activity));
            assertTrue(ShadowLog.getLogsForTag("DownloadManager").get(0).msg.startsWith("md5 mismatch"));
            assertFalse(new File(activity.getExternalCacheDir(), "star.apk").exists());

            // Clearing the log keeps the earlier mismatch line from ending the next wait at once.
            ShadowLog.clear();
            AppActivity.update_apk(url, 2, "1.1", "fixes", APK_MD5);
            Intent install = awaitInstall(activity);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent points at the downloaded file itself, named star.apk and holding
            // exactly the served bytes.
            File apk = new File(install.getData().getPath());
            assertEquals("star.apk", apk.getName());
            assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void privacyGuideShowsTheTextWithTheButtonsOfItsType() throws Exception {
        AppActivity activity = AppHost.launch().get();
        // Type 1 shows agree and disagree and hides close; type 0 below hides both and shows only
        // close.
        AppActivity.showPrivacy(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text;
        // The expected body is read from the same privacy.txt asset the dialog shows.
        try (InputStream in = activity.getAssets().open("privacy.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals("个人信息保护指引", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_close).getVisibility());
        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());

        AppActivity.showPrivacy(0);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_disagree).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        AppActivity.showPrivacy(1);
        // Disagreeing finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAsksFirstUnlessForced() {
        AppActivity activity = AppHost.launch().get();
        // JSExitGame passes its argument on, quoted, into the engine call; this is the first
        // engine line because launch cleared the logs.
        AppActivity.JSExitGame("back");
        assertEquals("cc.find('Canvas').getComponent('HelloWorld').ask_exit_game('back');", AppHost.engine().get(0));

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(ask).getMessage().toString());
        // The negative button dismisses the dialog and the game keeps running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        AppActivity.AndroidExitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Exiting also starts an intent with the HOME category.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A fresh launch is needed because the previous activity is already finishing.
        activity = AppHost.launch().get();
        // ForceExitGame finishes at once, with no dialog.
        AppActivity.ForceExitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardCopiesAndReadsTheId() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.CopyText("12345");
        assertEquals("ID已复制", ShadowToast.getTextOfLatestToast());
        AppActivity.getClipboard();
        assertEquals("cc.director.public.setClipboard('12345');", AppHost.engine().get(0));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With abc on the clipboard, getClipboard sends '0' instead of the text.
        clipboard.setText("abc");
        AppActivity.getClipboard();
        assertEquals("cc.director.public.setClipboard('0');", AppHost.engine().get(1));
    }

    @Test
    public void linksGoToTheSystem() {
        AppActivity activity = AppHost.launch().get();
        AppActivity.openLink("https://www.game-site.example/help");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.game-site.example/help", link.getDataString());
    }
}
