package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the update check found, and whether the About page has shown it (prefs "version_info").
 */
public class PrefsManager {

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("version_info", Context.MODE_PRIVATE);
    }

    /** Light: each call reads through the given context's application. */
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
