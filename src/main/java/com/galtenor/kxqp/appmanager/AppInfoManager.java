package com.galtenor.kxqp.appmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.common.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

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

    /** The virtual uids in use: 0 and each extra space. */
    public List<Integer> getUidList() {
        List<Integer> uids = new ArrayList<>();
        int count = host == null ? 0 : PlatSdk.getModuleCount(host);
        for (int uid = 0; uid <= count; uid++) {
            uids.add(uid);
        }
        return uids;
    }

    /** The activities that answer the intent among the apps of that uid. */
    public List<ResolveInfo> queryIntentActivities(Context context, int uid, Intent intent) {
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (PlatSdk.isInstalled(context, ri.activityInfo.packageName, uid)) {
                result.add(ri);
            }
        }
        return result;
    }

    public CharSequence loadLabel(int uid, ResolveInfo info) {
        return info.loadLabel(host.getPackageManager());
    }

    /** The icon as a bitmap, as the engine hands out the clones' icons. */
    public Drawable loadIcon(int uid, ResolveInfo info) {
        return new android.graphics.drawable.BitmapDrawable(host.getResources(),
                com.galtenor.kxqp.ChannelInfo.drawableToBitmap(info.loadIcon(host.getPackageManager())));
    }

    /** 1: the clones may post notifications; 0: they may not. */
    public void setNotificationStatus(int status) {
        PrefsHelper.putInt(host, "platform", "notification_status", status);
    }

    /**
     * The fake location kept for the package in that uid ("lat,lng", prefs fake_location), or null
     * when it uses the real one.
     */
    public Object getFakeLocation(int uid, String pkg, boolean enabledOnly) {
        String value = host == null ? null
                : host.getSharedPreferences("fake_location", android.content.Context.MODE_PRIVATE).getString(uid + "_" + pkg, null);
        return value == null || (enabledOnly && value.isEmpty()) ? null : value;
    }
}
