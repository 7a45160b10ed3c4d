package com.galtenor.kxqp.ads;

import android.content.Context;

import com.galtenor.kxqp.pay.ali.AesUtil;

/** Whether the user's ads are taken away: a VIP's are. */
public class AdsConfig {

    private final Context context;

    public AdsConfig(Context context) {
        this.context = context;
    }

    /** The ads of {@code position} (null: all of them). */
    public Boolean isAdsRemoved(String position) {
        return AesUtil.isPaid(context);
    }
}
