package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.Arrays;

/**
 * The app lock: the packages the user locked (prefs lock_app, key lock_app_package, ";"-separated,
 * written by the lock settings screen) open through the PIN screen.
 */
public class FastLaunchChecker {

    private static final FastLaunchChecker INSTANCE = new FastLaunchChecker();

    public static FastLaunchChecker getInstance() {
        return INSTANCE;
    }

    public static String getLockedPackages(Context context) {
        return context.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lock_app_package", "");
    }

    public boolean needLock(Context context, GaltenorAppInfo appInfo) {
        String locked = getLockedPackages(context);
        return !TextUtils.isEmpty(locked) && Arrays.asList(locked.split(";")).contains(appInfo.getAppPackageName());
    }
}
