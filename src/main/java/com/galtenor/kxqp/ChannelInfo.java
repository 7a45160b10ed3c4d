package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.FileCopier;

import java.io.File;
import java.io.IOException;

/** The installed apps' files and the app-manager state (only what the data move calls, for now). */
public class ChannelInfo {
    private static final ChannelInfo INSTANCE = new ChannelInfo();
    private static boolean appManagerLoaded;

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public static boolean isAppManagerLoaded() {
        return appManagerLoaded;
    }

    public static void setAppManagerLoaded(boolean loaded) {
        appManagerLoaded = loaded;
    }

    public static boolean isPkgInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The apps that the clone spaces hold, as the data move recorded them. */
    public static int getMultiAppCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data_move", Context.MODE_MULTI_PROCESS);
        int count = 0;
        for (int uid = 0; uid <= prefs.getInt("maxuid_int", -1); uid++) {
            String list = prefs.getString("multi_app_list_string_" + uid, "");
            if (!TextUtils.isEmpty(list)) {
                count += list.split("=").length;
            }
        }
        return count;
    }

    public void copyFile(File src, File dst) throws IOException {
        if (!FileCopier.copyFile(src.getAbsolutePath(), dst.getAbsolutePath())) {
            throw new IOException("copy failed: " + src);
        }
    }

    /** The APK of an installed app, or "" when it is not installed. */
    public String getApkPath(String pkg) {
        try {
            return SwipeConfig.getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean copyApk(String pkg, String dest) {
        String apk = getApkPath(pkg);
        return !TextUtils.isEmpty(apk) && FileCopier.copyFile(apk, dest);
    }
}
