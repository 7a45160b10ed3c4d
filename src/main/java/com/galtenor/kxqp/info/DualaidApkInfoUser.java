package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.pm.PackageManager;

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
        return com.galtenor.kxqp.ChannelInfo.getInstance().getChannelId();
    }

    /** This main build's sub-channel. */
    public static int getApkSubCh(Context context) {
        return com.galtenor.kxqp.ChannelInfo.getInstance().getSubChannelId();
    }

    /** The main component's version: the one the last update recorded, else the APK's own. */
    public static int getMainVersion(Context context) {
        return PrefsHelper.getInt(context, "platform", "main_version", getCurrentApkVersion(context));
    }

    /** The engine component's version: it ships inside the main APK here. */
    public static int getCompVersion(Context context) {
        return getCurrentApkVersion(context);
    }

    /** The version of an over-the-air patch: none is applied in this build. */
    public static int getOtaVersion(Context context) {
        return 0;
    }

    public static String getApkVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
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
}
