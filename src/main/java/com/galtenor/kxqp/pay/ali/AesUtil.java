package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.ui.PayChannelChecker;
import com.galtenor.kxqp.util.CommonData;

/**
 * The VIP state that the gates read, kept with the stored user info (prefs USERINFO) as the
 * server's user info gave it: the VIP type under {@link CommonData#USER_VIP}, the super-VIP type
 * under {@link CommonData#USER_SUPER_VIP}, the running subscription under "cycle_payment_status"
 * and the end of a trial (ms) under {@link CommonData#VIP_CLOSE_TIME}. Nothing here grants VIP.
 */
public class AesUtil {

    private static android.content.SharedPreferences user(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
    }

    static int getVipType(Context context) {
        return user(context).getInt(CommonData.USER_VIP, CommonData.VIP_TYPE_NO);
    }

    /** A lifetime, yearly or monthly VIP that has not run out. */
    public static boolean isPaid(Context context) {
        int type = getVipType(context);
        return type == CommonData.VIP_TYPE_LIFE || type == CommonData.VIP_TYPE_YEAR || type == CommonData.VIP_TYPE_MONTH;
    }

    /** The super VIP's privileges. */
    public static boolean hasPaidPrivilege(Context context) {
        return user(context).getInt(CommonData.USER_SUPER_VIP, 0) == CommonData.SUPER_VIP_TYPE;
    }

    /** A running subscription (cycle payment). */
    public static boolean isCyclePaying(Context context) {
        return user(context).getInt("cycle_payment_status", 0) == 1;
    }

    /** A VIP trial that the server gave and that has not ended. */
    public static boolean isInTrial(Context context) {
        return user(context).getLong(CommonData.VIP_CLOSE_TIME, 0) > System.currentTimeMillis();
    }

    /** VIP won back through invites ("share_return_pay" 1 in the user info); the invite screen then looks in every space. */
    public static boolean isShareReturnPayUser(Context context) {
        return user(context).getInt("share_return_pay", 0) == 1;
    }

    /** The space's number on clone icons is a VIP right. */
    public static boolean isShowUidMark(Context context) {
        return isPaid(context) || isInTrial(context);
    }

    /** The app lock is a VIP right. */
    public static boolean hasLockAccess(Context context) {
        return isPaid(context) || hasPaidPrivilege(context);
    }

    /** The app lock during a VIP trial. */
    public static boolean hasLockTrial(Context context) {
        return isInTrial(context);
    }

    /** Whether this build sells VIP, so that the pay pages may open. */
    public static boolean isPayEnabled(Context context) {
        return PayChannelChecker.isEnabled();
    }

    /** Whether registering needs the device's IMEI; the main build doesn't ask for it. */
    public static boolean isImeiRequired(Context context) {
        return false;
    }

    /** A new account starts unpaid: the VIP state of an earlier account goes. */
    public static void onUserRegistered(Context context) {
        user(context).edit().remove(CommonData.USER_VIP).remove(CommonData.USER_SUPER_VIP)
                .remove("cycle_payment_status").remove(CommonData.VIP_CLOSE_TIME).apply();
    }
}
