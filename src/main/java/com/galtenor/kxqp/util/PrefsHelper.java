package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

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

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
    }

    public boolean isLogin(Context context) {
        return user(context).getBoolean(CommonData.USER_STATUS, false);
    }

    /** The signed-in user's id as text, "" when signed out. */
    public String getUserId(Context context) {
        int id = user(context).getInt(CommonData.USER_ID, 0);
        return isLogin(context) && id != 0 ? String.valueOf(id) : "";
    }

    /** The VIP type that the server last gave ({@code CommonData.VIP_TYPE_*}); 0 when signed out. */
    public int getVipState(Context context) {
        return isLogin(context) ? user(context).getInt(CommonData.USER_VIP, CommonData.VIP_TYPE_NO) : CommonData.VIP_TYPE_NO;
    }

    /** The paid gate, as pay.ali.AesUtil keeps it. */
    public boolean isVip(Context context) {
        return com.galtenor.kxqp.pay.ali.AesUtil.isPaid(context);
    }

    /** Whether the app lock has a password for the saved account (prefs "lock_app"). */
    public boolean isLockEnabled(Context context) {
        String userName = user(context).getString(CommonData.USER_NAME, "no_username");
        return !TextUtils.isEmpty(context.getSharedPreferences("lock_app", Context.MODE_PRIVATE)
                .getString(CommonData.LOCK_PASS + userName, ""));
    }
}
