package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.pay.ali.AliPayHelper;

/**
 * The pay channels by type: 1 Alipay. Types without a pay SDK in this build (2 and 5, WeChat Pay)
 * have none.
 */
public class PayType {

    public static final int ALIPAY = 1;

    public static BasePay getPayByType(Context context, int type) {
        return type == ALIPAY ? new AliPayHelper() : null;
    }
}
