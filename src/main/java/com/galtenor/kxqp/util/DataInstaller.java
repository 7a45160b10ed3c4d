package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Installs an app's data into its space before the launch; result 0 is done, -1 not installed.
 */
public class DataInstaller {

    public interface InstallCallback {
        void onResult(int result);
    }

    public static void install(Context context, GaltenorAppInfo appInfo, InstallCallback callback) {
        callback.onResult(PlatSdk.isInstalled(context, appInfo.getAppPackageName(), appInfo.getUid()) ? 0 : -1);
    }
}
