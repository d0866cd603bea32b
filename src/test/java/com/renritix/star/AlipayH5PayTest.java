/*
 * Checks Alipay login, the auth answer parser, parameter encoding and the H5 pay WebView that the
 * activity puts into express_container. Login answers asynchronously, so it is polled with
 * AppHost.await. Pay pages are read back through Robolectric's WebView shadow, whose client and
 * script interface are driven by hand.
 */
package com.renritix.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.renritix.star.util.AliParamSigner;
import com.renritix.star.util.AuthResult;
import com.tencent.tmgp.yystar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

/** Alipay login and the H5 pay pages. */
@RunWith(RobolectricTestRunner.class)
public class AlipayH5PayTest {

    /**
     * Idles the main looper so pending view changes land, then returns the container's first child
     * as the page, or null when the container is empty.
     */
    private static WebView payPage(AppActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout container = activity.findViewById(R.id.express_container);
        return container.getChildCount() == 0 ? null : (WebView) container.getChildAt(0);
    }

    @Test
    public void aliLoginSendsTheAuthCode() throws Exception {
        AppHost.launch();
        // The reply does not arrive on the test's thread, so the engine log is polled until a line
        // appears; that line must carry 32 lowercase hex characters.
        AppActivity.login_ali(7);
        AppHost.await(() -> !AppHost.engine().isEmpty());
        assertTrue(AppHost.engine().get(0).matches("cc\\.find\\('Canvas'\\)\\.emit\\('login_ali','[0-9a-f]{32}'\\);"));
    }

    @Test
    public void authAnswerIsReadAndParamsAreEncoded() {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", "success=true&result_code=\"200\"&auth_code={\"abc\"}");
        // With true, quotes and braces around values are stripped: result_code "200" gives 200 and
        // auth_code {"abc"} gives abc. With false the quotes stay.
        AuthResult quoted = new AuthResult(answer, true);
        assertEquals("9000", quoted.resultStatus());
        assertEquals("200", quoted.resultCode());
        assertEquals("abc", quoted.authCode());
        assertEquals("\"200\"", new AuthResult(answer, false).resultCode());

        answer.put("resultStatus", "6001");
        answer.put("result", "result_code=4000");
        AuthResult failed = new AuthResult(answer, true);
        assertEquals("6001", failed.resultStatus());
        assertEquals("4000", failed.resultCode());
        assertNull(failed.authCode());
        // A null answer map yields a null status rather than an exception.
        assertNull(new AuthResult(null, true).resultStatus());

        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y&z");
        params.put("b", "支付");
        // Values are form-encoded in insertion order, which the LinkedHashMap fixes: a space
        // becomes +, & becomes %26, and the Chinese text becomes its UTF-8 bytes in percent form.
        assertEquals("a=x+y%26z&b=%E6%94%AF%E4%BB%98", AliParamSigner.encodeParams(params));
    }

    @Test
    public void h5PayOpensThePayPageAndHandsAppLinksToTheSystem() throws Exception {
        AppActivity activity = AppHost.launch().get();
        AppActivity.PayAliH5(2, 6, "钻石", "desc", "token");
        WebView page = payPage(activity);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://www.pay-server.example/pay/ali_H5/wappay/pay.php?attach=c8h655-j", shadow.getLastLoadedUrl());

        // URLs with a non-http scheme go to the system as an ACTION_VIEW intent; http(s) ones are
        // loaded in the same page with a Referer header.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", app.getDataString());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example/next"));
        assertEquals("https://pay.example/next", shadow.getLastLoadedUrl());
        assertEquals("http://www.game-site.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        activity.onWindowFocusChanged(true);
        assertTrue(AppHost.engine().contains("cc.find('Canvas').dispatchEvent( new cc.Event.EventCustom('AndroidH5PayReturn', true) );"));

        Object android = shadow.getJavascriptInterface("android");
        // closePay is invoked through reflection, as page script would call it, and it must remove
        // the view and clear payWebView.
        android.getClass().getMethod("closePay").invoke(android);
        assertNull(payPage(activity));
        assertNull(activity.payWebView);

        AppActivity.PayWxH5(1, 6, "钻石", "desc", "token");
        assertEquals("https://www.game-site.example/wx_h5/pay.php?attach=c8h655-j", shadowOf(payPage(activity)).getLastLoadedUrl());
    }
}
