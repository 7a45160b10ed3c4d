package com.galtenor.kxqp.pay;

import android.content.Context;

/** Which pay channels this build can pay through (PayType's). */
public class PayHandleUtil {

    public static boolean checkWeChatPayStatus(Context context) {
        return PayType.getPayByType(context, 5) != null;
    }

    /** JD pay has no channel in PayType. */
    public static boolean checkJdPayStatus(Context context) {
        return false;
    }
}
