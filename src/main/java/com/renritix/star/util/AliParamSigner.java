/*
 * Builds the fixed set of Alipay account-authorization parameters for the given partner, app and
 * target ids. encodeParams then joins any such map into a URL-encoded query string. The map keeps
 * insertion order, so the encoded string lists keys in exactly the order buildOrderParam put them.
 */
package com.renritix.star.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝授权参数
 */
public class AliParamSigner {

    /**
     * 构造授权业务参数
     */
    public static Map<String, String> buildOrderParam(String pid, String appId, String targetId, boolean rsa2) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("apiname", "com.alipay.account.auth");
        params.put("method", "alipay.open.auth.sdk.code.get");
        params.put("app_id", appId);
        params.put("app_name", "mc");
        params.put("biz_type", "openservice");
        params.put("pid", pid);
        params.put("product_id", "APP_FAST_LOGIN");
        params.put("scope", "kuaijie");
        params.put("target_id", targetId);
        params.put("auth_type", "AUTHACCOUNT");
        // rsa2 selects only the label of the signature type; no signing happens in this class.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return params;
    }

    /**
     * 拼成 key=value&key=value，value 以 UTF-8 做 URL 编码
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Keys are appended raw and only values are encoded. URLEncoder turns a space into
                // '+', so "a b" becomes "a+b".
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required of every JVM, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
