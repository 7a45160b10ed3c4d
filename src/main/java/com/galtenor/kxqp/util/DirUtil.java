package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;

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
}
