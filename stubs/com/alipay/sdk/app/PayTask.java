// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served; billing is not
// rebuilt here): payV2 never pays. It answers resultStatus "6001" (the user cancelled) with an
// empty result. No key, setting or order makes it answer otherwise: only a test's own call to
// setNextResultStatus (only tests call this) sets the status of the next single payV2 answer,
// e.g. "9000" for paid. It keeps the last order it was handed, as the Alipay app would receive it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String USER_CANCELLED = "6001";
    private static String nextResultStatus = null;
    private static String lastOrderInfo = null;

    public PayTask(Activity activity) {
    }

    /** Only tests call this: the next payV2 (once) answers this resultStatus. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : USER_CANCELLED;
        nextResultStatus = null;
        return status;
    }

    /** The order string of the last payV2 call. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
        }
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", USER_CANCELLED.equals(status) ? "用户取消" : "");
        return result;
    }
}
