package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's stored state (prefs USERINFO).
 */
public class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    /** A lifetime, yearly or monthly VIP that has not run out. */
    public boolean isVip(Context context) {
        int type = context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).getInt(CommonData.USER_VIP, CommonData.VIP_TYPE_NO);
        return type == CommonData.VIP_TYPE_LIFE || type == CommonData.VIP_TYPE_YEAR || type == CommonData.VIP_TYPE_MONTH;
    }
}
