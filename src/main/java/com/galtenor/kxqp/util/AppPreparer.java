package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Before a launch: the app must be installed in the engine's space of its uid.
 */
public class AppPreparer {

    /** Installs the app in its space when it isn't there yet, or always when {@code force}. */
    public static void prepare(Context context, GaltenorAppInfo appInfo, boolean force) {
        if (force || !PlatSdk.isInstalled(context, appInfo.getAppPackageName(), appInfo.getUid())) {
            PlatSdk.prepareApp(context, appInfo.getAppPackageName(), appInfo.getUid());
        }
    }
}
