package com.galtenor.kxqp.manager;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/** The installed apps that can be cloned, loaded once (only what the data move calls, for now). */
public class AppInfoManager {
    private static final AppInfoManager INSTANCE = new AppInfoManager();
    private Application app;
    private final List<ApplicationInfo> apps = new ArrayList<>();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app, Application host) {
        this.app = app;
    }

    public void loadApps(Application app) {
        synchronized (apps) {
            apps.clear();
            apps.addAll(app.getPackageManager().getInstalledApplications(0));
        }
    }
}
