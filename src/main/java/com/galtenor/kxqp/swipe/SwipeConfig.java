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

    /** Whether the pay page is NewPayVipActivity rather than PayMoreCountsActivity. */
    public static boolean useNewPayPage(Context context) {
        return context.getSharedPreferences("swipe_config", Context.MODE_PRIVATE).getBoolean("use_new_pay_page", true);
    }
}
