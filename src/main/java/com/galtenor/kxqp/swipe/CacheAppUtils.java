package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

/** The apps installed on the phone. */
public class CacheAppUtils {

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }
}
