package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.pay.ali.AesUtil;

/**
 * The user's stored settings (prefs USERINFO): the channel, the free flag that lifts the add
 * limit, the sign-in flags and the VIP state.
 */
public class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    /** The channel the user came from, a number as text. */
    public String getChannel(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).getString("channel", "0");
    }

    public boolean hasFreeFlag(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).getBoolean("free_flag", false);
    }

    public void setFreeFlag(Context context, boolean flag) {
        context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit().putBoolean("free_flag", flag).apply();
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    /** A lifetime, yearly or monthly VIP that has not run out. */
    public boolean isVip(Context context) {
        return AesUtil.isPaid(context);
    }
}
