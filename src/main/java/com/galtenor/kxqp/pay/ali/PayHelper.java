package com.galtenor.kxqp.pay.ali;

import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;

/** Counts where the pay page was opened from: here the user centre. */
public class PayHelper {

    public static void recordVipSource() {
        DataReporter.getInstance().newEvent().setEventName("vip_source").setCode(105).build().send(SwipeConfig.getContext());
    }
}
