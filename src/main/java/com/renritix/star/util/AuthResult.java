/*
 * Parses the raw map from an Alipay auth call. resultStatus is read directly, and the result
 * string is split on '&' into key=value pairs, of which only result_code and auth_code are kept. A
 * null map, or a missing result, leaves the corresponding fields null.
 */
package com.renritix.star.util;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及 result 中的 result_code 和 auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Pairs without '=' are skipped. Only the first '=' splits the pair, so "a=b=c" gives
            // the value "b=c", and a repeated key keeps its last value.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // Example: the value "{abc}" becomes abc, while quotes or braces inside the value are
            // kept.
            if (removeBrackets) {
                // 去掉两端的引号和大括号
                value = value.replaceAll("^[\"{]+|[\"}]+$", "");
            }
            String key = pair.substring(0, eq);
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String resultStatus() {
        return resultStatus;
    }

    public String resultCode() {
        return resultCode;
    }

    public String authCode() {
        return authCode;
    }
}
