// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): the inner report API; each reported event is logged under
// the tag "YSDK_REPORT".
package com.tencent.ysdk.innerapi;

import android.util.Log;

import com.tencent.ysdk.module.stat.DelayReport;

import java.util.Map;

public class DynamicInnerApi {
    private static final DynamicInnerApi INSTANCE = new DynamicInnerApi();

    public static DynamicInnerApi getDelayReportApiInstance() {
        return INSTANCE;
    }

    public void addDelayReport(DelayReport report) {
        report.run();
    }

    public static void reportApiEventWithDeviceInfo(String eventName, int flag, String retDetail, Map eventParams) {
        Log.i("YSDK_REPORT", eventName + " flag=" + flag + " " + retDetail + " " + eventParams);
    }
}
