package com.galtenor.kxqp.pay.ali;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;

/**
 * The pay side of signing out: the VIP state kept with the user info belongs to the account that
 * leaves.
 */
public class AliPayHelper {

    public static void onLogout(Context context) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS).edit()
                .remove(CommonData.USER_VIP).remove(CommonData.USER_SUPER_VIP).apply();
    }

    /** The five-way card build shares no sign-in with the clones; this main build does. */
    public static boolean isFiveWayCard(Context context) {
        return false;
    }
}
