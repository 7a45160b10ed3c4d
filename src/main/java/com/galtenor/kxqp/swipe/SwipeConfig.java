package com.galtenor.kxqp.swipe;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's configuration flags, and the application context they are read with.
 */
public class SwipeConfig {

    private static Context appContext;

    /** Keeps the application context; the Application calls it first. */
    public static void load(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** Whether external storage may be read ({@code readOnly}) or also written. */
    public static boolean checkStoragePermission(Context context, boolean readOnly) {
        String permission = readOnly ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The flags are read from storage at each call; this only renews the context. */
    public static void refresh(Context context) {
        load(context);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("swipe_config", Context.MODE_PRIVATE);
    }

    public static int getSwipeMode(Context context) {
        return prefs(context).getInt("swipe_mode", 0);
    }

    /** -1 while no fix applies. */
    public static int getSwipeFixState(Context context) {
        return prefs(context).getInt("swipe_fix_state", -1);
    }

    public static int getSwipeStyle(Context context) {
        return prefs(context).getInt("swipe_style", -1);
    }

    public static int getSwipeLevel(Context context) {
        return prefs(context).getInt("swipe_level", -1);
    }
}
