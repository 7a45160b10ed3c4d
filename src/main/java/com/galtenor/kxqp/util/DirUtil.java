package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Environment;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;

import java.io.File;

/**
 * Where the clone space keeps its files, and which helper apps are there.
 */
public class DirUtil {

    /** The 64-bit apps run in the 64-bit helper; their lists exist only where it is installed. */
    public static boolean supportsArm64(Context context) {
        return ChannelInfo.isInstalled(context, context.getPackageName() + ".b64");
    }

    /** Whether the clone space already hosts the package. */
    public static boolean hasHostApp(Context context, String pkg) {
        return PlatSdk.isInstalled(context, pkg, 0);
    }

    /** Where an APK imported from the SD card is kept. */
    public static String getImportDir(Context context, String pkg) {
        return ChannelInfo.getBasePath(context) + "import/" + pkg + "/";
    }

    public static String getFfhImportDir(Context context, String pkg, String ffhPkg) {
        return ChannelInfo.getBasePath(context) + "import/" + ffhPkg + "/" + pkg + "/";
    }

    /** The clone space's own copy of an app's APK. */
    public static String getInnerApkPath(Context context, String pkg) {
        return ChannelInfo.getBasePath(context) + "inner/" + pkg + ".apk";
    }

    /** The app runs from the clone space's own copy rather than from the installed app. */
    public static boolean isInnerApp(Context context, String pkg) {
        return new File(getInnerApkPath(context, pkg)).exists();
    }

    /** The kept copy of the previous version, inside the app. */
    public static String getLastInnerApkPath(Context context, String pkg) {
        return ChannelInfo.getBasePath(context) + "inner/last/" + pkg + ".apk";
    }

    /** The kept copy of the previous version, on the SD card. */
    public static String getLastOuterApkPath(Context context, String pkg) {
        return Environment.getExternalStorageDirectory().getPath() + "/." + context.getPackageName() + "/last/" + pkg + ".apk";
    }

    public static boolean copyApkToOuter(Context context, String src, String dst, String pkg) {
        return FileCopier.copyFile(src, dst);
    }
}
