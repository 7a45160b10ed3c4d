package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Cycle pay (the renewing VIP).
 */
public class CyclePayUtil {

    /** Whether cycle pay is offered, as the server's config stored it ("alipay"/"cycle_pay"). */
    public static boolean isEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "alipay", "cycle_pay", def);
    }
}
