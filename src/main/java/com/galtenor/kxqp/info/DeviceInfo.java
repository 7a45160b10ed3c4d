package com.galtenor.kxqp.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The device: brand, model, and whether the engine's device list names it.
 */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The engine runs 64-bit apps only on devices that offer a 64-bit ABI. */
    public static boolean isSupported() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** Whether the stored device list ("appsConfig"/"compat_models") names this model. */
    public static boolean isCompatible(Context context) {
        String models = PrefsHelper.getString(context, "appsConfig", "compat_models", "");
        return (";" + models + ";").contains(";" + getModel() + ";");
    }

    /** Whether the build forces the device rules (a debug property). */
    public static boolean isForced() {
        return Boolean.getBoolean("kxqp.device.forced");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
