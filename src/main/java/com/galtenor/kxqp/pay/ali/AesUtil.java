package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/**
 * The VIP state kept with the stored user info (prefs USERINFO): the VIP type under
 * {@link CommonData#USER_VIP}, the super-VIP type under {@link CommonData#USER_SUPER_VIP}.
 */
public class AesUtil {

    static int getVipType(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).getInt(CommonData.USER_VIP, CommonData.VIP_TYPE_NO);
    }

    /** A lifetime, yearly or monthly VIP that has not run out. */
    public static boolean isPaid(Context context) {
        int type = getVipType(context);
        return type == CommonData.VIP_TYPE_LIFE || type == CommonData.VIP_TYPE_YEAR || type == CommonData.VIP_TYPE_MONTH;
    }

    public static boolean hasPaidPrivilege(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE)
                .getInt(CommonData.USER_SUPER_VIP, 0) == CommonData.SUPER_VIP_TYPE;
    }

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
