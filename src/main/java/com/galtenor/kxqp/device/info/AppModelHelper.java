package com.galtenor.kxqp.device.info;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The phone's brand, in lower case, as the prefix of brand-specific help strings ("huawei").
 */
public class AppModelHelper {

    public static String getBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
