package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.galtenor.kxqp.common.PrefsHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The add screen's cache of installed apps (cache_list.config) and the state of its generation.
 */
public class CacheAppUtils {

    private static final String PREFS = "cache_app";
    private static volatile boolean generating;

    public static void startGenerate(Context context) {
        generating = true;
    }

    public static void finishGenerate() {
        generating = false;
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    /** A system app that was not updated by the user. */
    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
    }

    /** The stored cache with the new entries: a new entry replaces the stored one of its package. */
    public static ArrayList<CacheAppInfo> mergeCacheList(Context context, ArrayList<CacheAppInfo> list) {
        Map<String, CacheAppInfo> merged = new LinkedHashMap<>();
        String path = com.galtenor.kxqp.VersionManager.getInstance().getConfigRoot() + "game_res/3rd/config/cache_list.config";
        for (CacheAppInfo info : filterCacheList(context, readCacheList(context, path), false)) {
            merged.put(info.packageName, info);
        }
        for (CacheAppInfo info : list) {
            merged.put(info.packageName, info);
        }
        return new ArrayList<>(merged.values());
    }

    public static ArrayList<CacheAppInfo> readCacheList(Context context, String path) {
        ArrayList<CacheAppInfo> list = new ArrayList<>();
        if (!new File(path).exists()) {
            return list;
        }
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    list.add(new CacheAppInfo(parser.getAttributeValue(null, "glib"), parser.getAttributeValue(null, "gname"),
                            toInt(parser.getAttributeValue(null, "gver")), parser.getAttributeValue(null, "gvname"),
                            parser.getAttributeValue(null, "ppath"), toInt(parser.getAttributeValue(null, "flag"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Keeps the entries still installed with a launcher entry ({@code withSystem}: system apps too). */
    public static ArrayList<CacheAppInfo> filterCacheList(Context context, ArrayList<CacheAppInfo> list, boolean withSystem) {
        ArrayList<CacheAppInfo> kept = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (CacheAppInfo info : list) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if ((withSystem || !system) && info.packageName != null && pm.getLaunchIntentForPackage(info.packageName) != null) {
                kept.add(info);
            }
        }
        return kept;
    }

    public static void setCacheGenerated(Context context, boolean generated) {
        PrefsHelper.putBoolean(context, PREFS, "generated", generated);
    }

    public static boolean isCacheGenerated(Context context) {
        return PrefsHelper.getBoolean(context, PREFS, "generated", false);
    }

    /** The app-list copy still waited for, or "". */
    public static String getPendingTask(Context context) {
        return PrefsHelper.getString(context, PREFS, "pending_task", "");
    }

    public static void clearPendingTask(Context context) {
        PrefsHelper.putString(context, PREFS, "pending_task", "");
    }

    public static String getPrefixedName(Context context, String name) {
        return context.getPackageName() + name;
    }

    /** Whether the installed apps can be read: more than this app itself is seen. */
    public static boolean checkAppListPermission(Context context, Boolean showGuide, String from) {
        List<ApplicationInfo> apps = getInstalledApplications(context);
        return apps != null && apps.size() > 1;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
