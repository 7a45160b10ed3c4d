package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;

/**
 * The WeCom clean of the settings: WeCom's data in each space is cleared through the engine.
 */
public class DevModeHelper {

    static final String WEWORK = "com.tencent.wework";

    /** Shown while WeCom is cloned in a space. */
    public static boolean isWeworkCleanVisible(Context context) {
        for (int uid = 0; uid <= PlatSdk.getMaxPlatNum(context); uid++) {
            if (PlatSdk.isInstalled(context, WEWORK, uid)) {
                return true;
            }
        }
        return false;
    }

    public static void cleanWework(Context context, int userId) {
        if (PlatSdk.isInstalled(context, WEWORK, userId)) {
            PlatSdk.getInstance().clearAppData(context, WEWORK, userId);
        }
    }
}
