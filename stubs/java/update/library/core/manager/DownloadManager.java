// Stand-in for the app update library's download manager (outside library, served by no registry here): it
// downloads the APK off the main thread into the external cache, checks its MD5 when one is given, and hands
// the file to the system installer. A failed download or a wrong MD5 installs nothing.
package update.library.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Each getInstance call builds a new manager, and its setters only store values and return it for
 * chaining. download() reads the name, URL and MD5 on a background thread. Once the file is kept,
 * it posts install back to the activity's UI thread, which opens the installer only when the
 * configuration asks for the install page. The icon, toast flag, version code and description are
 * stored but never read.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private final Activity activity;
    private String apkName;
    private String apkUrl;
    private String apkMD5;
    private int smallIcon;
    private boolean showNewerToast;
    private int apkVersionCode;
    private String apkVersionName;
    private String apkDescription;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private DownloadManager(Activity activity) {
        this.activity = activity;
    }

    public static DownloadManager getInstance(Activity activity) {
        return new DownloadManager(activity);
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public DownloadManager setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
        return this;
    }

    public void download() {
        final File apk = new File(activity.getExternalCacheDir(), apkName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            digest.update(buffer, 0, n);
                        }
                    }
                    String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
                    if (apkMD5 != null && apkMD5.length() > 0 && !apkMD5.equalsIgnoreCase(md5)) {
                        Log.e(TAG, "md5 mismatch: " + md5);
                        apk.delete();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + apkUrl, e);
                }
            }
        }, TAG).start();
    }

    private void install(File apk) {
        Log.i(TAG, "downloaded " + apk + " (" + apkVersionName + ")");
        if (configuration.isJumpInstallPage()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
