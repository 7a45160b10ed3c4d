package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.Map;
import android.content.Context;
import com.galtenor.kxqp.util.CommonData;

/**
 * Pays an order through the Alipay SDK; resultStatus 9000 is a payment.
 */
public class AliPayHelper extends BasePay {

    @Override
    public void pay(final Activity activity, final String orderInfo, final PayListener listener) {
        ThreadUtil.runInBackground(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            final boolean paid = TextUtils.equals(result.get("resultStatus"), "9000");
            final String memo = result.get("memo");
            ThreadUtil.runOnUiThread(() -> listener.onPayResult(paid, memo));
        });
    }

    public static void onLogout(Context context) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit()
                .remove(CommonData.USER_VIP).remove(CommonData.USER_SUPER_VIP).apply();
    }

    /** The five-way card build shares no sign-in with the clones; this main build does. */
    public static boolean isFiveWayCard(Context context) {
        return false;
    }
}
