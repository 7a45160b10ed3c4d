package com.galtenor.kxqp.pay;

import android.app.Activity;

/**
 * One pay channel: hands a created order to its pay SDK.
 */
public abstract class BasePay {

    public interface PayListener {
        /** On the main thread: whether the SDK reports the order paid, and its message. */
        void onPayResult(boolean paid, String message);
    }

    public abstract void pay(Activity activity, String orderInfo, PayListener listener);
}
