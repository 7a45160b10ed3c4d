package com.galtenor.kxqp.applist.model;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device model's helpers: where the models' app-list settings are kept, and the phone's brand.
 */
public class AppModelHelper {

    public static String getListPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/applist/models.json";
    }

    /** The brand in lower case, as the prefix of brand-specific help strings ("huawei"). */
    public static String getBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
