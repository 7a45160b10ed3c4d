package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * The signed-in user's stored state (preferences {@code USERINFO}).
 */
public class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    /** The user id, as a string; "0" when nobody signed in. */
    public String getUid(Context context) {
        return String.valueOf(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt(CommonData.USER_ID, 0));
    }
}
