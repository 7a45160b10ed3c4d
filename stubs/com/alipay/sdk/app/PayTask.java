package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask: no wallet is reached, and every payment ends as the user
 * cancelling it (resultStatus 6001). It never reports a payment.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs off the main thread, as the SDK's does; answers the result fields. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Payment cancelled");
        result.put("result", "");
        return result;
    }
}
