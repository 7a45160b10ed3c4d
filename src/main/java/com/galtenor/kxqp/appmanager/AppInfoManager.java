package com.galtenor.kxqp.appmanager;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The engine's view of the installed packages, loaded once per process.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();
    private Application host;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Application host, Application app) {
        this.host = host;
    }

    public void attach(Application app) {
        if (host == null) {
            host = app;
        }
    }

    /** The package as installed on the device, or null. */
    public PackageInfo getPackageInfo(String pkg, int flags) {
        if (host == null) {
            return null;
        }
        try {
            return host.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
