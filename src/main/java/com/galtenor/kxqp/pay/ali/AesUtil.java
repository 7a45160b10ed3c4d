package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/**
 * The pay and VIP gates. The VIP state is what the server last said for the signed-in user,
 * kept in {@link CommonData#USER_INFO}; without it the user is unpaid.
 */
public class AesUtil {

    /** Whether registering needs the device's IMEI; the main build doesn't ask for it. */
    public static boolean isImeiRequired(Context context) {
        return false;
    }

    /** A new account starts unpaid: the VIP state of an earlier account goes. */
    public static void onUserRegistered(Context context) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit()
                .remove(CommonData.USER_VIP).remove(CommonData.USER_SUPER_VIP).apply();
    }
}
