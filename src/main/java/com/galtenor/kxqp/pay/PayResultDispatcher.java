package com.galtenor.kxqp.pay;

import android.content.Intent;

/**
 * Hands a screen's activity results on to the pay channel that waits for one. No pay channel of
 * this build (Alipay pays through its SDK's own call) waits for an activity result.
 */
public class PayResultDispatcher {

    private static final PayResultDispatcher INSTANCE = new PayResultDispatcher();

    public static PayResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
