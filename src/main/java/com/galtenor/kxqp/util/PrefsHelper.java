package com.galtenor.kxqp.util;

import android.content.SharedPreferences;

/** Reads the signed-in user's values (only what the data move calls, for now). */
public class PrefsHelper {
    private static final PrefsHelper INSTANCE = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }
}
