package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Environment;

import com.galtenor.kxqp.VersionManager;

import java.io.File;

/** Where the clone space keeps its own copies of app APKs (only what the data move calls, for now). */
public class DirUtil {

    /** The clone space's own copy of an app's APK. */
    public static String getInnerApkPath(Context context, String pkg) {
        VersionManager.getInstance().init(context);
        return VersionManager.getInstance().getResPath() + "inner/" + pkg + ".apk";
    }

    /** The app runs from the clone space's own copy rather than from the installed app. */
    public static boolean isInnerApp(Context context, String pkg) {
        return new File(getInnerApkPath(context, pkg)).exists();
    }

    /** The kept copy of the previous version, inside the app. */
    public static String getLastInnerApkPath(Context context, String pkg) {
        VersionManager.getInstance().init(context);
        return VersionManager.getInstance().getResPath() + "inner/last/" + pkg + ".apk";
    }

    /** The kept copy of the previous version, on the SD card. */
    public static String getLastOuterApkPath(Context context, String pkg) {
        return Environment.getExternalStorageDirectory().getPath() + "/." + context.getPackageName() + "/last/" + pkg + ".apk";
    }

    public static boolean copyApkToOuter(Context context, String src, String dst, String pkg) {
        return FileCopier.copyFile(src, dst);
    }
}
