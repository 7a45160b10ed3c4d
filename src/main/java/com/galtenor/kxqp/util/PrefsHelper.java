package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings that the grid reads: the channel, and the free flag that lifts the add
 * limit (prefs USERINFO).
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

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }
}
