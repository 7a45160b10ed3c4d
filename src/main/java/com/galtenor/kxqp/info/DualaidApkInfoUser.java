package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.common.PrefsHelper;

/**
 * This app's own version codes: the installed one, and the one it was first installed at.
 */
public class DualaidApkInfoUser {

    public static int getCurrentApkVersion(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** This main build's channel. */
    public static int getApkMainCh(Context context) {
        return 0;
    }

    /** This main build's sub-channel. */
    public static int getApkSubCh(Context context) {
        return 0;
    }

    public static String getApkVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version of the first start, recorded by that start. */
    public static int getFirstApkVersion(Context context) {
        int first = PrefsHelper.getInt(context, "user_phone_info", "first_apk_version", 0);
        if (first == 0) {
            first = getCurrentApkVersion(context);
            PrefsHelper.putInt(context, "user_phone_info", "first_apk_version", first);
        }
        return first;
    }

    /** The version of the engine's main component, as the last update recorded it. */
    public static int getCurrentMainVersion(Context context) {
        return PrefsHelper.getInt(context, "platform", "main_version", GameUtilBuild.getCompVersion(context));
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
