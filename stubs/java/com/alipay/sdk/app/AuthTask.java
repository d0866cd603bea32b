// Stand-in for Alipay's SDK (sign-in service, not here): authV2 signs in a local account and answers as Alipay
// does on success, resultStatus 9000 with a result carrying result_code=200 and an auth code it made.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /**
     * Answers at once without Alipay; the real call opens Alipay and blocks until the user
     * returns.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", ""));
        result.put("memo", "");
        return result;
    }
}
