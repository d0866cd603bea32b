/*
 * Hosts the Cocos game and acts as its bridge to Android: the game script calls the public static
 * methods, and results go back as JavaScript that evalJs or emitCanvasEvent runs on the GL thread.
 * The static field instance is set in onCreate, and every static entry point reads through it, so
 * none may be called before the task-root activity has been created. Reward-video state lives in
 * shared fields: onADShow resets them, the click and download callbacks set them, and onADClose
 * reads them to choose the dismissed-callback code. Payment, login, photo upload, APK update and
 * the privacy dialog each start from a static call and finish with a script event.
 */
package com.renritix.star;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.tencent.tmgp.yystar.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.renritix.star.util.AliParamSigner;
import com.renritix.star.util.AuthResult;
import com.renritix.star.util.DownloadConfirmHelper;
import com.renritix.star.util.SelfAdManager;
import com.renritix.star.ysdk.PlatformCallback;
import com.renritix.star.ysdk.SdkInitializer;
import com.renritix.star.ysdk.YSDKCallback;
import com.renritix.star.ysdk.core.SdkHolder;
import com.renritix.star.ysdk.storage.SdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.MediaType;
import org.cocos2dx.okhttp3.MultipartBody;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.RequestBody;
import org.cocos2dx.okhttp3.Response;
import org.json.JSONObject;

import update.library.core.manager.DownloadManager;

/**
 * Implements TakePhoto's result listener so takeSuccess, takeFail and takeCancel receive photo
 * results. It implements InvokeListener so invoke() can gate TakePhoto calls on permissions, and
 * PlatformCallback so showToast is available to callers.
 */
public class AppActivity extends Cocos2dxActivity implements TakePhoto.TakeResultListener, InvokeListener, PlatformCallback {

    /**
     * Holds the dialog last created by showPrivacyDialog; it is null until that method first runs,
     * and onClickClosePrivate dismisses it.
     */
    Dialog privacyDialog;

    /**
     * Assigned only in onCreate of the instance that is the task root. Every static bridge method
     * dereferences it, so a call made before that point throws a NullPointerException.
     */
    private static AppActivity instance = null;
    public static final String LOG_TAG = "YSDK_DEMO:";

    /**
     * Found in initExpressContainer; PayH5 adds the payment WebView to it and removeH5 takes it
     * out.
     */
    private RelativeLayout expressContainer;

    /**
     * Non-null only while an H5 payment page is attached. onWindowFocusChanged uses that to decide
     * whether to fire AndroidH5PayReturn.
     */
    public WebView payWebView;
    /**
     * Created lazily by getTakePhoto; onCreate calls that first, so UploadPhoto can read the field
     * directly.
     */
    private TakePhoto takePhoto;
    /**
     * Saved by invoke() when the permission check answers WAIT, then handed to PermissionManager
     * once the permission result arrives.
     */
    private InvokeParam invokeParam;
    
    /**
     * Receives the productType argument of the most recent Pay, PayAliH5 or PayWxH5 call.
     */
    public int payType;

    public boolean adPending;
    
    Context appContext = null;

	/**
	 * External cache directory with a trailing slash. Portrait files are stored there as cachePath
	 * + userId + ".jpg".
	 */
	private String cachePath = "";
	/**
	 * Overwritten by both getPortraitPath and UploadPhoto, so it reflects whichever of them ran
	 * last.
	 */
	private String portraitPath = "";

    private String tempFilePath = "";
    /**
     * Id of the user whose photo is being taken; uploadImageFile sends it as the "uid" form field.
     */
    private String photoUserId = "";

    /**
     * Set by onReward or onVideoComplete and cleared by onADShow; onADClose treats it as proof the
     * video earned its reward.
     */
    public boolean rewarded = false;
    /**
     * Set when the script reports that an ad download began. onADClose only uses it when the ad
     * was marked downloaded.
     */
    private boolean downloadStarted = false;
    /**
     * Created once by createRewardVideoAd and reused for every later load and show.
     */
    public RewardVideoAD rewardVideoAd = null;
    /**
     * Becomes true only in onADLoad, so VideoShow can rely on rewardVideoAd being non-null
     * whenever this flag is set.
     */
    public boolean adLoaded = false;
    /**
     * Its parity picks the ad source rotation: even values are compared against txAdTimer, odd
     * values against ttAdTimer. getVideoType exposes the parity to the script.
     */
    public int videoTypeIndex = 0;
    /**
     * Time of the last rotation step in milliseconds; VideoShow measures elapsed seconds from it.
     */
    public long lastVideoTime = System.currentTimeMillis();
    /**
     * Rotation thresholds in seconds for each parity of videoTypeIndex, loaded by setAdConfig;
     * with the default 0, any elapsed second advances the rotation.
     */
    public int txAdTimer = 0;
    public int ttAdTimer = 0;
    /**
     * 1 once the ad was clicked during the current show, 0 otherwise; read by the script through
     * getVideoClicked.
     */
    public int videoClicked = 0;
    /**
     * Set to 1 by onADClose when enough seconds passed between click and close; read through
     * getVideoInstalled.
     */
    public int videoInstalled = 0;
    public boolean adDownloaded = false;
    /**
     * Click timestamp in milliseconds from onADClick; it is 0 until a click happens in the current
     * show.
     */
    public long videoClickTime = 0;
    /**
     * Minimum number of seconds between click and close for onADClose to set videoInstalled to 1.
     * The script can change it with setInstallMinSec.
     */
    public int installMinSec = 15;
    /**
     * Guards onADClose so a second close event for the same show does not report the result twice.
     */
    public boolean rewardSent = false;

    /**
     * Set by setInstallMinSec; while it is true, each onResume asks the script to reset its video
     * state.
     */
    public boolean needResetVideo = false;
    /**
     * Read and then cleared by onResume, which uses the seconds elapsed since wxShareTime to
     * report share success or failure.
     */
    public boolean wxSharePending = false;
    public long wxShareTime = 0;

    /**
     * Set by setSelfAd. VideoShow consumes it to open SelfAdActivity instead of the network ad,
     * and onActivityResult re-arms it when that activity returns.
     */
    public boolean selfAdPending = false;

    /**
     * Makes initSdk run its body at most once, even though login, loginQQ and requestPermission
     * all call it.
     */
    private boolean sdkInitialized = false;

    /**
     * loginLastType maps 1 to WX and 2 to QQ; loginFail stores -1, which makes loginLastType do
     * nothing.
     */
    public int loginType = 0;


    private static final String CLASS_NAME = AppActivity.class.getName();

    /**
     * Shows a confirm dialog on the UI thread. The positive button ends the process through
     * exitApp and the negative button only closes the dialog. onBackPressed also routes here.
     */
    public static void AndroidExitGame ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder (AppActivity.instance)
                    .setTitle ("退出游戏")
                    .setMessage ("是否退出游戏")
                    .setPositiveButton ("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppActivity.instance.exitApp();
                        }
                    })
                    .setNegativeButton ("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel ();
                        }
                    }).create ().show ();

            }

        });
    }

    /**
     * Same exit path as the confirm dialog, but without asking.
     */
    public static void ForceExitGame ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.exitApp();
            }
        });
    }

    /**
     * Hands the decision back to the script's ask_exit_game with param. The call hops to the UI
     * thread, and evalJs then posts the script to the GL thread.
     */
    public static void JSExitGame (final String param)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.evalJs("cc.find('Canvas').getComponent('HelloWorld').ask_exit_game('" + param + "');");
            }
        });
    }

    /**
     * Account type 0 is reported as "QQ"; any other value, not just 1, is reported as "WX".
     */
    public static void GDTAction_Login (final int accountType)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String method;
                if (accountType == 0) {
                    method = "QQ";
                } else {
                    method = "WX";
                }
                Log.i(CLASS_NAME, "GDTAction.onLogin：" + method);
                ActionUtils.onLogin(method, true);
            }
        });
    }

    public static void GDTAction_Register (final int accountType)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String method;
                if (accountType == 0) {
                    method = "QQ";
                } else {
                    method = "WX";
                }
                Log.i(CLASS_NAME, "GDTAction.onRegister：" + method);
                ActionUtils.onRegister(method, true);
            }
        });
    }

    /**
     * For example, amount 6 is reported as value 600 with item id "id_600"; the quantity is always
     * 1.
     */
    public static void GDTAction_Purchase (final int amount)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(CLASS_NAME, "GDTAction.onPurchase：" + amount);
                // 金额以分为单位上报
                int value = amount * 100;
                ActionUtils.onPurchase("道具", "钻石", "id_" + value, 1, "yyb", "CNY", value, true);
            }
        });
    }

    /**
     * The numeric id is sent as its decimal string, so 42 becomes "42".
     */
    public static void GDTAction_setUserUniqueId (final int userId)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(CLASS_NAME, "GDTAction.setUserUniqueId：" + userId);
                GDTAction.setUserUniqueId(String.valueOf(userId));
            }
        });
    }

    /**
     * Reads the first clipboard item on the GL thread and reports it to the script as an integer
     * id. Only text of 1 to 10 characters is parsed: "12345" gives 12345, while "abc" or a
     * 10-digit value beyond int range such as "9999999999" throws and gives 0. Text of 11 or more
     * characters is never parsed and also gives 0.
     */
    public static void getClipboard()
    {
        instance.runOnGLThread (new Runnable() {
            @Override
            public void run() {

                ClipboardManager clipboardManager = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
                String clipText = "";
                if (clipboardManager != null)
                {
                    ClipData clip = clipboardManager.getPrimaryClip();
                    if (clip != null)
                    {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null)
                        {
                            CharSequence text = item.getText();
                            if (text != null)
                            {
                                clipText = text.toString();
                            }
                        }
                    }
                }

                int id = 0;
                // The length cap skips parsing long text; empty text also falls through, leaving
                // id at 0.
                if (clipText.length() != 0 && clipText.length() <= 10) {
                    try {
                        id = Integer.parseInt(clipText);
                    } catch (NumberFormatException e) {
                        id = 0;
                    }
                }

                AppActivity.instance.evalJs("cc.director.public.setClipboard('"+id+"');");
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text and confirms with a short toast; it runs on the
     * UI thread because of the Toast.
     */
    public static void CopyText (String text)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
 
                ClipData clip = ClipData.newPlainText("simple text copy", text);
                if (clip != null)
                {
                    clipboardManager.setPrimaryClip(clip);
                    Toast.makeText(instance, "ID已复制", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Called from onWindowFocusChanged while a payment page is attached, so the script can check
     * the order after the user returns.
     */
    public static void AndroidH5PayReturn()
    {
        instance.evalJs ("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidH5PayReturn', true) );");
    }

    /**
     * Each of these pay-result helpers dispatches a bubbling custom event of the same name on the
     * Canvas node.
     */
    public static void AndroidPaySuccess ()
    {
        instance.evalJs ("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidPaySuccess', true) );");
    }

    public static void AndroidPayFailed ()
    {
        instance.evalJs ("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidPayFailed', true) );");
    }

    public static void AndroidPayCancel ()
    {
        instance.evalJs ("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidPayCancel', true) );");
    }

    /**
     * Only logs; no banner view is created here.
     */
    public static void BannerShow ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Log.i(CLASS_NAME, "BannerShow");


            }
        });
    }

    public static void BannerDestroy ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(CLASS_NAME, "BannerDestroy");
            }
        });
    }

    /**
     * Loading runs on the UI thread; the reward video SDK reports completion later through
     * onADLoad.
     */
    public static void VideoLoad ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.loadRewardVideo();
            }
        });
    }

    /**
     * Picks what to show: a pending self ad first, then the loaded network ad if it has not been
     * shown yet. Otherwise it tells the script with dismissed code 2, the same code onError uses.
     * After every request it may advance the source rotation. For example, with index 0, txAdTimer
     * 30 and 45 seconds since lastVideoTime, index becomes 1 and the timer restarts; after 20
     * seconds nothing changes.
     */
    public static void VideoShow ()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.selfAdPending)
                {
                    instance.selfAdPending = false;
                    Intent intent = new Intent(instance.appContext, SelfAdActivity.class);
                    // Request code 100001 is matched in onActivityResult, which reports the self
                    // ad as finished with code 0.
                    instance.startActivityForResult(intent, 100001);
                }
                else if(instance.adLoaded) {
                    if(!instance.rewardVideoAd.hasShown()) {
                        instance.rewardVideoAd.showAD();
                    }else{
                        Toast.makeText( instance , "此条广告已经展示过，请重试！", Toast.LENGTH_LONG).show();
                        Log.d( CLASS_NAME , "VideoShow广告已经展示过");
                        instance.evalJs ("cc.director.AdvertiseIF.AndroidAdDismissedCallback(2);");
                    }
                } else {
                    Toast.makeText( instance , "广告还未加载，请重试！", Toast.LENGTH_LONG).show();
                    Log.d( CLASS_NAME , "VideoShow广告未加载");
                    instance.evalJs ("cc.director.AdvertiseIF.AndroidAdDismissedCallback(2);");
                }

                // Integer division truncates, so 30.9 seconds counts as 30 and does not exceed a
                // threshold of 30.
                long timepast = (System.currentTimeMillis() - instance.lastVideoTime)/1000;
                if(instance.videoTypeIndex % 2 == 0){
                    if(timepast > instance.txAdTimer){
                        instance.lastVideoTime = System.currentTimeMillis();
                        instance.videoTypeIndex ++;
                    }
                } else if(instance.videoTypeIndex % 2 == 1){
                    if(timepast > instance.ttAdTimer){
                        instance.lastVideoTime = System.currentTimeMillis();
                        instance.videoTypeIndex ++;
                    }
                }
            }
        });
    }

    /**
     * Only productType is used. It is stored, then sent to SdkHolder as a MSG_PAY message with
     * argument 4 and a space-separated string; productType 3 gives "1 3 1".
     */
    public static void Pay (int payType, int productType, String productName, String productDesc, final String token)
    {
        instance.payType = productType;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkHolder.sendMessage(SdkInitializer.MSG_PAY, 4, "1 " + productType + " 1");
            }
        });

    }
    

    public static void PayAli (int provider, int productType, String productName, String productDesc, String token)
    {

    }

    /**
     * The product name is encoded by encodeAttachment and sent as the attach query parameter of
     * the H5 pay page.
     */
    public static void PayAliH5 (int payType, int productType, String productName, String productDesc, String token)
    {
        instance.payType = productType;
        String attached =  encodeAttachment(productName);
        String urlPay = "https://www.pay-server.example/pay/ali_H5/wappay/pay.php" + "?attach="+ attached;
        PayH5(urlPay);
    }

    public static void PayWxH5 (int payType, int productType, String productName, String productDesc, String token)
    {
        instance.payType = productType;
        String attached =  encodeAttachment(productName);
        String urlPay = "https://www.game-site.example/wx_h5/pay.php" + "?attach="+attached;
        PayH5(urlPay);
    }

    /**
     * Replaces any open payment page with a fresh WebView. The WebView is added at 0 by 0 pixels,
     * so it drives the payment flow without being seen. The page can close itself through the
     * "android" JavaScript interface, and links are routed by the client below.
     */
    public static void PayH5(String ticket){
        instance.runOnUiThread(new Runnable() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void run() {
                // Removing the previous view first keeps at most one payment WebView attached, so
                // payWebView always names the attached one.
                if(instance.payWebView != null){
                    instance.expressContainer.removeView(instance.payWebView);
                    instance.payWebView = null;
                }
                instance.payWebView = new WebView(instance.appContext);
                instance.expressContainer.addView(instance.payWebView, 0, 0);
                instance.payWebView.getSettings().setSupportZoom(true);
                instance.payWebView.getSettings().setBuiltInZoomControls(true);

                instance.payWebView.getSettings().setUseWideViewPort(true);
                instance.payWebView.getSettings().setLoadWithOverviewMode(true);

                instance.payWebView.loadUrl(ticket);
                instance.payWebView.getSettings().setDisplayZoomControls(false);
                WebSettings settings = instance.payWebView.getSettings();
                settings.setDomStorageEnabled(true);
                settings.setDefaultTextEncodingName("UTF-8");
                settings.setAllowContentAccess(true);// 是否可访问Content Provider的资源
                settings.setAllowFileAccess(true);// 是否可访问本地文件
                settings.setAllowFileAccessFromFileURLs(false); // 是否允许通过file url加载的Javascript读取本地文件
                settings.setAllowUniversalAccessFromFileURLs(true);//是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)
                // 开启javascript设置
                settings.setJavaScriptEnabled(true );
                // 添加js交互接口
                instance.payWebView.addJavascriptInterface(new Object
                        () {
                    @JavascriptInterface
                    public void onLoad(){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    @JavascriptInterface
                    public void callJS(){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    @JavascriptInterface
                    public void resPay(){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    // The page calls android.closePay() to detach this WebView through removeH5.
                    @JavascriptInterface
                    public void closePay(){
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeH5();
                            }
                        });
                    }
                }
                , "android" ); // 这里为对象映射关系
                // Mixed-content mode is set only on API levels above 21, the first level where
                // this setter exists.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){ //判断系统版本号
                    instance.payWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                instance.payWebView.setWebChromeClient(new WebChromeClient());

                instance.payWebView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // 证书校验失败时取消加载
                        handler.cancel();
                    }
                    // URLs with the listed app schemes are handed to whichever app handles them
                    // through ACTION_VIEW. All other URLs are reloaded in this WebView with a
                    // fixed Referer header. If starting the app throws, for example when no app
                    // handles the scheme, it returns false and the WebView loads the URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try{
                            if (url.startsWith("weixin://") //微信
                                    || url.startsWith("alipays://") //支付宝
                                    || url.startsWith("alipay://")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                instance.startActivity(intent);
                                return true;
                            }
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "http://www.game-site.example");
                            view.loadUrl(url,extraHeaders);
                            return true;
                        }catch (Exception e){
                            return false;
                        }


                    }
                });
            }
        });
    }

    
    /**
     * Clears any stored login, makes sure the SDK is initialised, then starts a WX login; the
     * result arrives through OnLoginNotify or loginFail.
     */
    public static void login()
    {
        SdkHolder.clearLoginState();

        instance.initSdk();
        instance.loginPlatform(ePlatform.WX);
    }
    
    /**
     * Same sequence as login(), but for the QQ platform.
     */
    public static void loginQQ()
    {
        SdkHolder.clearLoginState();

        instance.initSdk();
        instance.loginPlatform(ePlatform.QQ);
    }

    /**
     * Builds an encoded auth request with r as one of its values, then runs authV2 on a new thread
     * because it blocks until the user finishes. Success requires status "9000" and result code
     * "200" and emits the auth code; every other outcome emits an empty string. evalJs posts to
     * the GL thread, so calling it from this worker thread is fine.
     */
    public static void login_ali(int r)
    {
        final String orderInfo = AliParamSigner.encodeParams(
                AliParamSigner.buildOrderParam("YOUR_ALIPAY_PID", "YOUR_ALIPAY_APP_ID", String.valueOf(r), true)) + "&sign";

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(instance);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(orderInfo, true);

                AuthResult authResult = new AuthResult(result, true);
                String resultStatus = authResult.resultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode(), "200")) {
                    instance.evalJs("cc.find('Canvas').emit('login_ali','"+authResult.authCode()+"');");

                } else {
                    // 其他状态值则为授权失败
                    instance.evalJs("cc.find('Canvas').emit('login_ali','');");

                }
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }

    /**
     * Sets downloadStarted, which onADClose checks when deciding whether a download counts as
     * installed.
     */
    public static void TxAdDowndloadBegin(){

        Log.d (CLASS_NAME , "TxCallback --> TxAdDowndloadBegin");
        instance.downloadStarted = true;
    }

    /**
     * Sets adDownloaded. In onADClose, adDownloaded without downloadStarted forces videoInstalled
     * to 0.
     */
    public static void TxAdHasDowndload(){

        Log.d (CLASS_NAME , "TxCallback --> TxAdHasDowndload");
        instance.adDownloaded = true;
    }

    /**
     * Saves the platform code, then asks the SDK for the user's profile on the matching platform
     * and emits YSDK_LOGIN_NOTIFY with credentials, nickname and avatar as JSON. Nothing is
     * emitted when the profile list is empty, or when code matches neither WX nor QQ.
     */
    public static void OnLoginNotify (int code, final String openId, final String openKey, final String pf, final String pfKey) {
        //保存本次登录的渠道类型
        SdkHelper.saveInt(instance, "KEY_LAST_LOGIN_SUCC_TYPE", code);

        if(code == ePlatform.WX.val()){
                YSDKApi.queryUserInfo(ePlatform.WX,new UserRelationListener() {
                    @Override
                    public void OnRelationNotify(UserRelationRet userRelationRet) {
                        Vector<PersonInfo> persons = userRelationRet.persons;
                        if(persons!=null && persons.size()>0){

                            // Only the first profile is used; the nickname is trimmed and the
                            // values are concatenated into JSON without escaping.
                            PersonInfo user = userRelationRet.persons.firstElement();

                            String personInfoJson = "{" +
                                    "\"account_type\":\"wx\"," +
                                    "\"openid\":\"" + openId + "\"," +
                                    "\"openkey\":\"" + openKey + "\"," +
                                    "\"pf\":\"" + pf + "\"," +
                                    "\"pfkey\":\"" + pfKey + "\"," +
                                    "\"nickname\":\""+user.nickName.trim()+"\"," +
                                    "\"headimgurl\":\""+user.pictureMiddle+"\"}";

                            emitCanvasEvent("YSDK_LOGIN_NOTIFY", personInfoJson);
                        }
                    }
                });
        }
        if(code == ePlatform.QQ.val()){
                YSDKApi.queryUserInfo(ePlatform.QQ, new UserRelationListener() {
                    @Override
                    public void OnRelationNotify(UserRelationRet userRelationRet) {
                        Vector<PersonInfo> persons = userRelationRet.persons;
                        if(persons!=null && persons.size()>0){
                            PersonInfo user = userRelationRet.persons.firstElement();
                            String personInfoJson = "{" +
                                    "\"account_type\":\"qq\"," +
                                    "\"openid\":\"" + openId + "\"," +
                                    "\"openkey\":\"" + openKey + "\"," +
                                    "\"pf\":\"" + pf + "\"," +
                                    "\"pfkey\":\"" + pfKey + "\"," +
                                    "\"nickname\":\""+user.nickName.trim()+"\"," +
                                    "\"headimgurl\":\""+user.pictureMiddle+"\"}";
                            emitCanvasEvent("YSDK_LOGIN_NOTIFY", personInfoJson);
                        }
                    }
                });
        }
    }

    /**
     * Stores -1 so loginLastType has nothing to retry, then tells the script to go back to its
     * login screen.
     */
    public static void loginFail(){
        //登录失败,回到游戏登录界面
        instance.loginType = -1;
        emitCanvasEvent("YSDK_LOGIN_FAIL", "");
    }

    /**
     * Only 1 (WX) and 2 (QQ) trigger a login; 0, -1 and every other value do nothing.
     */
    public static void loginLastType() {
        int type = instance.loginType;
        if(type == 1){
           instance.loginPlatform(ePlatform.WX);
        }
        if(type == 2) {
           instance.loginPlatform(ePlatform.QQ);
        }
    }
    
    /**
     * Fixed channel values reported to the script.
     */
    public static String getChannelName()
    {
        return "tencent";
    }
    
    public static String getChannelCode()
    {
        return "011";
    }
    
    /**
     * The device-identifier getters all return empty strings.
     */
    public static String getOAID()
    {
        return "";
    }
    
    public static String getANDROID_ID()
    {
        return "";
    }
    
    public static String getIMEI()
    {
        return "";
    }
    
    /**
     * Fixed 1/0 feature switches that the script queries.
     */
    public static int isShowPrivacy ()
    {
        return 1;
    }

    public static int isBranch ()
    {
        return 0;
    }
    
    public static int isCPL()
    {
        return 1;
    }

    public static int isCPA()
    {
        return 0;
    }

    public static int isSms ()
    {
        return 0;
    }

    public static int isYYB()
    {
        return 1;
    }


    public static int isShowSelfAd() { return 0; }

    /**
     * Turns the SelfAdManager check into 1 or 0 for the script.
     */
    public static int selfAdApkExist() { return SelfAdManager.isApkExist()?1:0; }

    public static String getSelfAdApkName() { return SelfAdManager.ApkInfo.apkName; }

    /**
     * Only the value 1 arms the self ad; every other value clears it.
     */
    public static void setSelfAd(int val) {
        instance.selfAdPending = val == 1;
    }

    public static void launchApp()
    {
        SelfAdManager.launch();
    }
    
    public static void load_apk_info()
    {
    }

    /**
     * Whole seconds from System.nanoTime, so 5,000,000,000,000 ns gives 5000. The value only suits
     * measuring intervals, not wall-clock time.
     */
    public static int nanoTime() {
        return (int)(System.nanoTime() / 1000 / 1000 / 1000);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; startActivity throws if no app
     * can.
     */
    public static void openLink(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        instance.startActivity(intent);
    }

    public static int getVideoClicked()
    {
        return instance.videoClicked;
    }
    public static int getVideoInstalled()
    {
        return instance.videoInstalled;
    }

    /**
     * Returns the rotation parity that VideoShow also uses.
     */
    public static int getVideoType(){
        return (instance.videoTypeIndex % 2);
    }
    
    /**
     * Advances the rotation manually, flipping the parity that getVideoType reports.
     */
    public static void changeVideoType()
    {
        instance.videoTypeIndex ++;
        Log.d("Callback", "index:" + instance.videoTypeIndex);
    }

    /**
     * Expects JSON with integer keys txAdTimer, ttAdTimer and index. Fields are assigned in that
     * order and any exception is swallowed, so {"txAdTimer":30,"ttAdTimer":60} sets both timers
     * and leaves the index unchanged.
     */
    public static void setAdConfig(String adConfig) {
        try {
            JSONObject j = new JSONObject(adConfig);
            instance.txAdTimer = j.getInt("txAdTimer");
            instance.ttAdTimer = j.getInt("ttAdTimer");
            instance.videoTypeIndex = j.getInt("index");
        } catch (Exception e) {}
    }

    /**
     * Also sets needResetVideo, so every following onResume asks the script to reset its video
     * state.
     */
    public static void setInstallMinSec(int val) {
        instance.installMinSec = val;
        instance.needResetVideo = true;
    }

    /**
     * Returns the cached portrait path for name if that file exists, and "" if it does not exist
     * or the check throws.
     */
    public static String getPortraitPath (String name)
    {
        try {
            instance.portraitPath = instance.cachePath + name + ".jpg";
            if (!new File(instance.portraitPath).exists()) {
                instance.portraitPath = "";
            }
        } catch (Exception ex) {
            instance.portraitPath = "";
        }
        return instance.portraitPath;
    }

    /**
     * Uses the camera when uploadType is 0 and the gallery for any other value. The picture is
     * cropped to 120 by 120 and compressed to at most 120 by 120 pixels and 50 KB, then written to
     * cachePath + userid + ".jpg". The result reaches takeSuccess, takeFail or takeCancel.
     */
    public static void UploadPhoto (final int uploadType, final String userid)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.photoUserId = userid;
                instance.portraitPath = instance.cachePath + userid + ".jpg";
                Uri uri = Uri.fromFile(new File(instance.portraitPath));
                //设置裁剪后的图片大小
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(120).setOutputY(120).setWithOwnCrop(true).create();
                //设置压缩参数
                CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxHeight(120).setMaxWidth(120).setMaxSize(50 * 1024).create());
                config.enableReserveRaw(true);//保留原图
                config.enablePixelCompress(true);
                config.enableQualityCompress(true);
                instance.takePhoto.onEnableCompress(config, true);

                if(uploadType == 0) {
                    instance.takePhoto.onPickFromCaptureWithCrop(uri, cropOptions);
                }else{
                    instance.takePhoto.onPickFromGalleryWithCrop(uri, cropOptions);
                }
            }
        });
    }

    /**
     * Share result is judged by time away. Returning 6 seconds after wxShareTime gives 6 > 4 and
     * reports success, while 4.9 seconds truncates to 4 and reports failure. The pending flag is
     * cleared on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //APP 生命周期处理
        AppLifecycle.getInstance().onResume();

        GDTAction.logAction("START_APP");

        if (instance.needResetVideo) {
            instance.evalJs("cc.director.AdvertiseIF.resetIsShowVideo();");
        }

        if (instance.wxSharePending) {
            long cur = System.currentTimeMillis();
            if ((cur - instance.wxShareTime) / 1000 > 4) {
                instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('WxShareSuccess', true) );");
            } else {
                instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('WxShareFailure', true) );");
            }
        }

        instance.wxSharePending = false;
    }

    /**
     * Initialises the SDK if needed, then requests the phone permissions on the UI thread.
     */
    public static void requestPermission() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.initSdk();
                instance.requestPhonePermissions();
            }
        });
    }

    /**
     * Collects only the permissions not yet granted and requests them together with code 1024.
     * Nothing is requested when both are granted. The answer arrives in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermissions() {
        // 收集尚未授予的权限
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (listPermissionsNeeded.size() != 0) {
            String [] array = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(array);
            requestPermissions(array, 1024);
        }
    }

    /**
     * Dismisses the dialog stored by showPrivacyDialog; it throws if no dialog was shown yet.
     */
    public void onClickClosePrivate(View v) {
        privacyDialog.dismiss();
    }

    /**
     * Declining the privacy terms ends the whole process through exitApp.
     */
    public void  onClickDisagree(View v) {
        exitApp();
    }

    /**
     * Inflates the overlay layout into the engine's frame layout and makes the GL surface
     * translucent, so views in expressContainer can sit alongside the game surface.
     */
    private void initExpressContainer() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_native_express, null);
        mFrameLayout.addView(v);
        expressContainer = findViewById(R.id.express_container);
        getGLSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Gives SdkHolder this activity as both a strong and a weak reference, then lets
     * SdkInitializer set itself up with it.
     */
    private void registerHelpers() {
        SdkHolder.activity = this;
        SdkInitializer.init(this);
        SdkHolder.activityRef = new WeakReference<>(this);
    }

    /**
     * Finishes the activity, sends the user to the home screen, then kills the process, so nothing
     * after this call runs.
     */
    private void exitApp() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    
    
    /**
     * Starts a download only when the installed versionCode is lower than newVersionCode. For
     * example, 12 against 12 does nothing, while 12 against 13 downloads url as star.apk with the
     * given title, description and MD5. getVersionCode returns 0 on failure, which makes any
     * positive newVersionCode trigger an update.
     */
    public static void update_apk (final String url, final int newVersionCode, final String title, final String desc, final String md5)
    {
        //apk版本检测
        int nowVersionCode = instance.getVersionCode(instance.appContext);
        if(nowVersionCode >= newVersionCode){
            //正常,跳过更新
        }else{
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateConfiguration updateConfig = new UpdateConfiguration();
                    updateConfig.a(true);
                    updateConfig.c(true);
                    updateConfig.c(R.drawable.ic_u_dialog);
                    updateConfig.a(Color.parseColor("#E743DA"));
                    updateConfig.d(Color.parseColor("#E743DA"));
                    updateConfig.b(-1);
                    updateConfig.e(true);
                    updateConfig.d(false);
                    updateConfig.b(true);

                    DownloadManager manager = DownloadManager.getInstance(instance);
                    manager.setApkName("star.apk");
                    manager.setApkUrl(url);
                    manager.setSmallIcon(com.jph.takephoto.R.mipmap.ic_launcher);
                    manager.setShowNewerToast(true);
                    manager.setConfiguration(updateConfig);
                    manager.setApkVersionCode(newVersionCode);
                    manager.setApkVersionName(title);
                    manager.setApkDescription(desc);
                    manager.setApkMD5(md5);
                    manager.download();

                }
            });

        }
    }

    /**
     * Returns the int versionCode of this package, or 0 if the package lookup fails.
     */
    public int getVersionCode(Context context){
        PackageManager packageManager = context.getPackageManager();
        int versionCode=0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Runs once per activity. One YSDKCallback object serves as the user, crash-report,
     * anti-addiction and window-close listener. It is stored in SdkHolder before being registered
     * with YSDKApi, so other code can reach the same instance.
     */
    public void initSdk() {
        if (instance.sdkInitialized) {
            return;
        }
        instance.sdkInitialized = true;
        YSDKApi.init(false);
        YSDKCallback callback = new YSDKCallback();
        SdkHolder.buglyListener = callback;
        SdkHolder.userListener = callback;
        SdkHolder.sdkCallback = callback;
        SdkHolder.antiAddictListener = callback;
        SdkHolder.antiRegisterWindowCloseListener = callback;
        YSDKApi.setUserListener(SdkHolder.userListener);
        YSDKApi.setBuglyListener(SdkHolder.buglyListener);
        YSDKApi.setAntiAddictListener(SdkHolder.antiAddictListener);
        YSDKApi.setAntiRegisterWindowCloseListener(SdkHolder.antiRegisterWindowCloseListener);
        YSDKApi.setAntiAddictLogEnable(false);
        // 分享时截取当前窗口(去掉状态栏)
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                View decorView = AppActivity.this.getWindow().getDecorView();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                WindowManager windowManager = AppActivity.this.getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, statusBarHeight, width,
                        height - statusBarHeight);
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });
        IShareApi shareApi = ShareApi.getInstance();
        if (shareApi != null) {
            // Share outcomes are only logged; nothing is reported to the script.
            shareApi.regShareCallBack(new ShareCallBack() {
                @Override
                public void onSuccess(ShareRet ret) {
                    Log.d("Share", "分享成功！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
                }

                @Override
                public void onError(ShareRet ret) {
                    Log.d("Share", "分享失败  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode
                            + " 错误信息：" + ret.retMsg + " 透传信息：" + ret.extInfo);
                }

                @Override
                public void onCancel(ShareRet ret) {
                    Log.d("Share", "分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
                }
            });
        }
    }

    /**
     * Reads UTF-8 text line by line and appends "\n" after every line, so the result always ends
     * with a newline unless it is empty. An IOException stops reading and returns what was read so
     * far.
     */
    private static String readStream(InputStream IS){
        BufferedReader BR=null;
        try {
            BR = new BufferedReader(new InputStreamReader(IS, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer SB=new StringBuffer("");
        try {
            String temp="";
            while((temp=BR.readLine())!=null){
                SB.append(temp);
                SB.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SB.toString();
    }

    /**
     * Returns null when the asset cannot be opened, so callers get null rather than an empty
     * string.
     */
    public String readAssetText(String fileName){
        String content = null;
        try {
            content = readStream(this.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Shows the privacy text from assets in a dialog that is as wide as the screen and 80% of its
     * height; a 2000-pixel-high display gives 1600. Type 1 hides the close button and leaves agree
     * and disagree. Every other type hides agree and disagree and leaves only close.
     */
    public void showPrivacyDialog(int type) {
        String content = readAssetText("privacy.txt");

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        ((TextView)v.findViewById(R.id.tv_title)).setText("个人信息保护指引");
        ((TextView)v.findViewById(R.id.tv_content)).setText(content);

        privacyDialog = new AlertDialog.Builder(this).setView(v).setInverseBackgroundForced(true).show();


        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params=privacyDialog.getWindow().getAttributes();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels * 80 / 100;
        privacyDialog.getWindow().setAttributes(params);
        privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if(type == 1) {
            v.findViewById(R.id.btn_close).setVisibility(View.GONE);
        }else{
            v.findViewById(R.id.btn_disagree).setVisibility(View.GONE);
            v.findViewById(R.id.btn_agree).setVisibility(View.GONE);
        }
    }

    /**
     * Moves dialog creation to the UI thread because the script can call this from another thread.
     */
    public static void showPrivacy(int type) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.showPrivacyDialog(type);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //APP 生命周期处理
        AppLifecycle.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * TakePhoto restores its state before super.onCreate. An instance that is not the task root
     * finishes at once and never touches instance, appContext or the views, so the static bridge
     * keeps pointing at the first activity. The cache paths are fixed here, before anything can
     * upload a photo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        // 不是任务栈根时不再初始化，结束本实例，回到任务中已有的界面
        if (!isTaskRoot()) {
            finish();
            return;
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = this;
        appContext = getApplicationContext();
        cachePath = instance.getExternalCacheDir().getPath() + "/";
	    tempFilePath = instance.getExternalCacheDir().getPath() + "/temp.txt";
	    TempFileWriter.write(tempFilePath, "k", "v");
        adLoaded = false;
        //APP 生命周期处理
        AppLifecycle.getInstance().attach(this);
        initExpressContainer();
        registerHelpers();
    }
    
    /**
     * Asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        //APP 生命周期处理
        AppLifecycle.getInstance().attachView(glSurfaceView, this);
        return glSurfaceView;
    }

    /**
     * Only the task-root instance forwards destruction to AppLifecycle, matching onCreate, where
     * only that instance attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTaskRoot()) {
            return;
        }
        //APP 生命周期处理
        AppLifecycle.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //APP 生命周期处理
        AppLifecycle.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //APP 生命周期处理
        AppLifecycle.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //APP 生命周期处理
        AppLifecycle.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //APP 生命周期处理
        AppLifecycle.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        //APP 生命周期处理
        AppLifecycle.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //APP 生命周期处理
        AppLifecycle.getInstance().onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //take photo
        getTakePhoto().onSaveInstanceState(outState);
        //APP 生命周期处理
        AppLifecycle.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Results go to TakePhoto, AppLifecycle and YSDKApi in that order. Request 100001 comes back
     * from the self ad started in VideoShow. It is reported as a completed ad with code 0 whatever
     * resultCode is, and selfAdPending is set again so the next VideoShow shows the self ad.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //take photo
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        AppLifecycle.getInstance().onActivityResult(requestCode, resultCode, data);

        YSDKApi.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100001) {
            instance.evalJs("cc.director.AdvertiseIF.AndroidAdDismissedCallback(0);");
            instance.selfAdPending = true;
        }
    }

    /**
     * Fires every time the window regains focus while a payment WebView is attached, for example
     * after an external pay app returns, until removeH5 clears it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && instance.payWebView != null){
            AndroidH5PayReturn();
        }

    }

	/**
	 * super is not called, so Back never closes the activity directly; it always opens the exit
	 * confirmation.
	 */
	@Override
	public void onBackPressed() {
      AndroidExitGame();
	}
	
	/**
	 * Base64-encodes the product name, then swaps each character through the two 64-character
	 * tables by position. Characters missing from the first table pass through unchanged.
	 */
	private static String encodeAttachment (String productName)
	{
        String fromTable = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789=+";
        String toTable = "S7qzUtJvWgXxiabsM9nAFuNRyjQHOdY4rZG1hPkVEKewT3pl2mf8BILC05c6Do_-";

        return encodeWithAlphabet (productName, fromTable, toTable);
	}

    /**
     * Detaches the payment WebView on the UI thread and clears the field; calling it when no page
     * is open does nothing.
     */
    public static void removeH5(){
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if(instance.payWebView != null){
                instance.expressContainer.removeView(instance.payWebView);
                instance.payWebView = null;
            }
            }
        });
    }

    /**
     * The string is converted with the platform default charset before Base64, so non-ASCII names
     * depend on that charset.
     */
    private static String encodeWithAlphabet (String str, String fromTable, String toTable)
    {
        byte[] base64Bytes = base64Encode(str.getBytes()).getBytes();
        byte[] fromBytes = fromTable.getBytes();
        byte[] toBytes = toTable.getBytes();
        byte[] replacement = translateBytes(base64Bytes, fromBytes, toBytes);
        return new String(replacement);
    }

    private static String base64Encode (byte[] str)
    {
        return Base64.encodeToString(str, Base64.NO_WRAP);
    }

    /**
     * Produces an array of the same length. Each byte is replaced by the byte at the position of
     * its first match in tableA within tableB, and bytes with no match are copied as they are.
     * Lookup is a linear scan, so the cost is the input length times the table length.
     */
    private static byte[] translateBytes (byte[] b, byte[] tableA, byte[] tableB)
    {
        byte[] result = new byte[b.length];
        for (int i=0; i<b.length; i ++)
        {
            int pos = -1;
            for (int j=0; j<tableA.length; j ++)
            {
                if (b[i] == tableA[j])
                {
                    pos = j;
                    break;
                }
            }

            if (pos < 0)
            {
                result[i] = b[i];
            }
            else
            {
                result[i] = tableB[pos];
            }
        }

        return result;
    }

    /**
     * Posts the compressed image as the multipart part "file" together with the "uid" field, using
     * a client with a 5-second read timeout. OkHttp runs the callbacks on its own thread, and
     * evalJs moves the script calls to the GL thread. Any completed response fires
     * AndroidPhotoSuccess and its body is only logged; a transport failure fires
     * AndroidPhotoFailure.
     */
    private void uploadImageFile(String savePath) {
        //设置multipart/form-data
        OkHttpClient okHttpClient = new OkHttpClient();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);//表单类型
        File file = new File(savePath);
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        multipartBody.addFormDataPart("file", file.getName(), body);
        multipartBody.addFormDataPart("uid", photoUserId);

        Request request = new Request.Builder()
                .url("http://www.pay-server.example//uploadPhoto.php")
                .post(multipartBody.build())
                .build();
        okHttpClient.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(CLASS_NAME, "onFailure：" + e.getMessage());
                        instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('AndroidPhotoFailure', true) );");
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String message = response.body().string();
                        final Message msg = new Message();
                        msg.what = 0;
                        msg.obj = message;
                        Log.i(CLASS_NAME, "onResponse：" + msg);
                        instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('AndroidPhotoSuccess', true) );");
                    }
                });

    }
    
    public void loginPlatform(ePlatform platform) {
        YSDKApi.login(platform);
    }

    /**
     * PlatformCallback hook that shows the text as a long toast on this activity.
     */
    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the existing ad if there is one, so the listener below is attached once and all
     * later loads reuse it. The listener reads the rewardVideoAd field, which loadRewardVideo
     * assigns before calling loadAD.
     */
    protected RewardVideoAD createRewardVideoAd() {
        RewardVideoAD ad = rewardVideoAd;

        String posID = "YOUR_REWARD_VIDEO_POS_ID";
        if (ad == null) {
            // Dismissed-callback codes sent from here: 0 when the video was rewarded or clicked, 1
            // when it was closed without either, and 2 on error.
            ad = new RewardVideoAD(AppActivity.this, posID, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    Log.e(CLASS_NAME, "TxCallback --> onADLoad ");

                    if(rewardVideoAd.getRewardAdType() == RewardVideoAD.REWARD_TYPE_VIDEO) {


                        Log.d(CLASS_NAME , "TxCallback --> eCPMLevel = " + rewardVideoAd.getECPMLevel() + ", ECPM: " + rewardVideoAd.getECPM()
                                + " ,video duration = " + rewardVideoAd.getVideoDuration());
                    }
                    else if(rewardVideoAd.getRewardAdType() == RewardVideoAD.REWARD_TYPE_PAGE) {


                        Log.d(CLASS_NAME , "TxCallback --> eCPMLevel = " + rewardVideoAd.getECPMLevel() + ", ECPM: " + rewardVideoAd.getECPM());
                    }
                    // The download-confirm listener is attached on every load while
                    // DownloadConfirmHelper is enabled.
                    if (DownloadConfirmHelper.enabled) {
                        Log.e(CLASS_NAME, "TxCallback --> DownloadConfirmHelper ");
                        rewardVideoAd.setDownloadConfirmListener(DownloadConfirmHelper.listener);
                    }
                    adLoaded = true;
                }

                @Override
                public void onVideoCached() {
                    Log.e(CLASS_NAME, "TxCallback --> onVideoCached");
                }

                // Resets all per-show state so click, download and reward flags from an earlier
                // show cannot leak into this one.
                @Override
                public void onADShow() {
                    Log.e(CLASS_NAME, "TxCallback --> onADShow");
                    instance.videoClicked = 0;
                    instance.videoInstalled = 0;
                    instance.adPending = false;
                    instance.adDownloaded = false;
                    instance.rewardSent = false;
                    instance.downloadStarted = false;
                    instance.rewarded = false;
                    instance.videoClickTime = 0;
                }

                @Override
                public void onADExpose() {
                    Log.i(CLASS_NAME, "TxCallback --> onADExpose");
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    Log.i(CLASS_NAME, "TxCallback --> onReward");
                    instance.rewarded = true;
                }

                @Override
                public void onADClick() {
                    Log.i(CLASS_NAME, "TxCallback --> onADClick");
                    instance.videoClicked = 1;
                    instance.videoClickTime = System.currentTimeMillis();
                }

                @Override
                public void onVideoComplete() {
                    Log.i(CLASS_NAME, "TxCallback --> onVideoComplete");
                    instance.rewarded = true;
                }

                // Runs its logic only once per show. A click also counts as success. If the ad was
                // marked downloaded without a download start, installation is 0. Otherwise,
                // closing 20 seconds after the click with installMinSec 15 sets videoInstalled to
                // 1, while 10 seconds leaves it at 0.
                @Override
                public void onADClose() {
                    Log.i(CLASS_NAME, "TxCallback --> onADClose");
                    if (instance.rewardSent){
                        Log.d("TxCallback", "isSendAdReward");
                        return;
                    }
                    instance.rewardSent = true;

                    if (instance.rewarded || instance.videoClicked == 1) {
                        if (instance.videoClicked == 1){
                            Log.d("TxCallback", "dl msg:" + adDownloaded + " dl:" + downloadStarted);
                            if (adDownloaded && !downloadStarted){
                                instance.videoInstalled = 0;
                            } else {
                                long dlSec = (System.currentTimeMillis() - instance.videoClickTime) / 1000;
                                Log.d("TxCallback", "dl sec:" + dlSec);
                                if (dlSec >= installMinSec) {
                                    instance.videoInstalled = 1;
                                }
                            }
                        }
                        instance.evalJs("cc.director.AdvertiseIF.AndroidAdDismissedCallback(0);");
                    } else {
                        instance.evalJs("cc.director.AdvertiseIF.AndroidAdDismissedCallback(1);");
                    }
                }

                @Override
                public void onError(AdError adError) {
                    Log.i(CLASS_NAME, "TxCallback --> onADClose:" + adError.getErrorCode() + "---" + adError.getErrorMsg());
                    instance.evalJs("cc.director.AdvertiseIF.AndroidAdDismissedCallback(2);");
                }
            });

            // Server-side verification data is attached once, when the ad object is created.
            ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                    .setCustomData("APP's custom data")
                    .setUserId("APP's user id for server verify")
                    .build());
        }
        return ad;
    }

    /**
     * The TakePhoto instance is wrapped in a proxy bound to this activity, so each call first goes
     * through invoke() for a permission check.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Each call reloads the same ad object; adLoaded stays as it was until onADLoad sets it again.
     */
    public void loadRewardVideo() {
	    Log.e( "TxCallback" , "TxCallback --> getRewardVideoAD");
	    rewardVideoAd = createRewardVideoAd();
	    rewardVideoAd.loadAD();
    }

    /**
     * When the check answers WAIT, the pending call is saved so handlePermissionsResult can resume
     * it once the user answers.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Every request code, including 1024 from requestPhonePermissions, is also passed to
     * PermissionManager along with the saved invokeParam.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);

    }

    /**
     * Uploads the compressed copy, not the original, so the 50 KB limit from UploadPhoto applies
     * to what is sent.
     */
    @Override
    public void takeSuccess(TResult result) {
        String curFile = result.getImage().getCompressPath();
        uploadImageFile(curFile);
    }

    /**
     * A failure and a cancel both fire the same AndroidPhotoFailure event, so the script cannot
     * tell them apart.
     */
    @Override
    public void takeFail(TResult result, String error) {
        instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('AndroidPhotoFailure', true) );");
    }

    @Override
    public void takeCancel() {
        instance.evalJs("cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('AndroidPhotoFailure', true) );");
    }

    /**
     * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled;
     * it's becomes it\'s. The event is emitted on the Canvas node from the GL thread.
     */
    private static void emitCanvasEvent(final String eventName, final String jsonObject) {
        // 转义后再拼入JS单引号字符串，避免内容中的引号破坏脚本
        final String escaped = jsonObject.replace("\\", "\\\\").replace("'", "\\'");
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge
                    .evalString("cc.find('Canvas').emit('" + eventName + "','" + escaped + "');");
            }
        });
    }

    /**
     * Every script call goes through the GL thread, so this can be called from the UI thread,
     * network callbacks or worker threads.
     */
    private void evalJs(final String js) {
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge
                        .evalString(js);
            }
        });
    }

}
