package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-list configs of the clone space. Each {@code game_res/3rd/config/app_list[<uid>].config}
 * holds one {@code <glist .../>} element per added app, in tile order; {@code cache_list.config}
 * holds the installed-app cache of the add screen. ui.InitialData parses both.
 */
public class VersionManager {

    private static final String TAG = "VersionManager";
    /** The data move's state: the picked new device runs an old version, a move runs, a move is done. */
    public static boolean newDeviceIsOldVersion;
    public static boolean dataMoveFlag;
    public static boolean dataMoveFinished;
    /** Suffix of the broadcast that asks the main screen for a popup; extra "type". */
    public static final String ACTION_POP_WINDOW = ".action.pop.window";
    public static final int TYPE_ADD_SUCCESS = 1;
    /** The popup type that only asks the main screen to read its apps again. */
    public static final int TYPE_REFRESH = 2;
    public static final int STATE_ADDED = 1;
    private static final String CONFIG_DIR = "game_res/3rd/config/";

    private static VersionManager sInstance;
    private Context context;

    public static synchronized VersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new VersionManager();
        }
        return sInstance;
    }

    /** Asks the server for the high-praise offer of {@code type}: AES of the common parameters. */
    public void requestHighPraise(Context context, int type, com.galtenor.kxqp.util.HttpClient.HttpCallback callback) {
        String params = com.galtenor.kxqp.util.BaseParamsUtil.getInstance().getBaseParams(context.getSharedPreferences(com.galtenor.kxqp.util.CommonData.USER_INFO, Context.MODE_MULTI_PROCESS), context);
        com.galtenor.kxqp.util.HttpClient.getInstance().post(com.galtenor.kxqp.util.CommonData.HIGH_PRAISE_CONFIG_URL, com.galtenor.kxqp.util.AesUtil.encrypt(params), callback);
    }

    /** The TLS sockets of the update check: the platform's. */
    public javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        return javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /** The root of the app's resources, ending in "/". */
    public String getRootPath() {
        return getResPath();
    }

    /** The system uid that the app runs under. */
    public int getUid() {
        return android.os.Process.myUid();
    }

    public String getResPath() {
        return ChannelInfo.getBasePath(context);
    }

    public String getLocalResPath() {
        return getResPath();
    }

    public String getConfigRoot() {
        return getResPath();
    }

    public String getResourceRoot() {
        return getResPath();
    }

    /** The 64-bit apps keep their configs under their own root. */
    public String getArchResPath(boolean arm64) {
        return arm64 ? getResPath() + "arm64/" : getResPath();
    }

    public String getConfigPath(int uid, boolean arm64) {
        return getArchResPath(arm64) + CONFIG_DIR + (uid > 0 ? "app_list" + uid : "app_list") + ".config";
    }

    public String getGameListFile(boolean fromService) {
        return getConfigPath(0, false);
    }

    public String getAllGameListFile() {
        return getLocalResPath() + CONFIG_DIR + "app_list.config";
    }

    public String getIconPath(AppInfo info) {
        return getResourceRoot() + "game_res/3rd/icon/" + info.packageName + ".png";
    }

    public String getApkPath(String pkg) {
        return ChannelInfo.getInstance().getSavePath(pkg);
    }

    /** The APK the app was installed from on the device. */
    public String getOriginApkPath(String pkg) {
        return getApkPath(pkg);
    }

    /** Whether the engine must install the package in that uid again before it starts. */
    public boolean needsUpdate(String pkg, int versionCode, int flags, int uid) {
        return !PlatSdk.isInstalled(context, pkg, uid);
    }

    public void update(String pkg, int uid) {
        PlatSdk.prepareApp(context, pkg, uid);
    }

    /** The 64-bit apps run in the same spaces of the engine. */
    public boolean needsUpdateForArch(String pkg, int versionCode, int flags, int uid, boolean arm64) {
        return needsUpdate(pkg, versionCode, flags, uid);
    }

    public void updateForArch(String pkg, int uid, boolean arm64) {
        update(pkg, uid);
    }

    /** The package's APK as the engine starts it. */
    public AppInfo getAppInfo(String pkg, int uid) {
        AppInfo info = new AppInfo("0", "", "0", pkg, pkg, 1, 1, 0, uid);
        info.apkPath = getApkPath(pkg);
        return info;
    }

    /** How many apps of space {@code uid} an independent engine (ffhpkg) holds. */
    public int getAppCount(Context context, int uid) {
        int count = 0;
        for (Map<String, String> e : read(getConfigPath(uid, false))) {
            if (!TextUtils.isEmpty(e.get("ffhpkg"))) {
                count++;
            }
        }
        return count;
    }

    /** The version of the app that the engine runs: the installed one. */
    public String getAccelVersion(AppInfo info) {
        return info.versionCode;
    }

    /** The channel id this build was published under. */
    public String getChannelId() {
        return PrefsHelper.getString(context, "appsConfig", "channel_id", "0");
    }

    /** Records an added app in the uid 0 list; an entry for the same package is replaced. */
    public void addGame(AppInfo info, boolean fromService) {
        addGame(info, getGameListFile(fromService), "1");
    }

    private void addGame(AppInfo info, String file, String gameType) {
        List<Map<String, String>> entries = read(file);
        removeEntries(entries, null, info.packageName);
        Map<String, String> e = new LinkedHashMap<>();
        e.put("gid", info.gameId);
        e.put("gver", info.versionCode);
        e.put("gvname", info.versionName);
        e.put("gname", info.appName);
        e.put("glib", info.packageName);
        e.put("savepath", info.savePath);
        e.put("gpath", "");
        e.put("gtype", gameType);
        e.put("cid", "0");
        e.put("patch", "0");
        e.put("gsize", String.valueOf(info.size));
        e.put("dstatus", "8");
        e.put("flag", "0");
        e.put("gtime", "0");
        e.put("gfup", "0");
        e.put("ppath", info.iconPath);
        entries.add(e);
        write(file, entries);
    }

    public void updateGameInfo(String gameId, String pkg, Map<String, String> params, String file, boolean save) {
        List<Map<String, String>> entries = read(file);
        for (Map<String, String> e : entries) {
            if (TextUtils.equals(e.get("glib"), pkg)) {
                e.putAll(params);
            }
        }
        if (save) {
            write(file, entries);
        }
    }

    /** Whether the package has an entry; a status of 0 or more is written to it. */
    public boolean updateGameStatus(String pkg, int status, int playTime, boolean fromService) {
        String file = getGameListFile(fromService);
        List<Map<String, String>> entries = read(file);
        boolean found = false;
        for (Map<String, String> e : entries) {
            if (TextUtils.equals(e.get("glib"), pkg)) {
                found = true;
                if (status >= 0) {
                    e.put("dstatus", String.valueOf(status));
                }
                e.put("gtime", String.valueOf(playTime));
            }
        }
        if (found) {
            write(file, entries);
        }
        return found;
    }

    public void resetGame(String pkg, boolean fromService) {
        String file = getGameListFile(fromService);
        List<Map<String, String>> entries = read(file);
        removeEntries(entries, null, pkg);
        write(file, entries);
    }

    public void setGameState(String pkg, int state) {
        PrefsHelper.putInt(context, "game_state", pkg, state);
    }

    /** Removes the package from every uid's list. */
    public void removeApp(String pkg) {
        removeGame(null, pkg);
    }

    public void removeGame(String gameId, String pkg) {
        for (String file : allConfigFiles()) {
            List<Map<String, String>> entries = read(file);
            if (removeEntries(entries, gameId, pkg)) {
                write(file, entries);
            }
        }
    }

    public void setDownloadStatus(String gameId, int status, String savePath) {
        for (String file : allConfigFiles()) {
            List<Map<String, String>> entries = read(file);
            boolean changed = false;
            for (Map<String, String> e : entries) {
                if (TextUtils.equals(e.get("gid"), gameId)) {
                    e.put("dstatus", String.valueOf(status));
                    e.put("savepath", savePath);
                    changed = true;
                }
            }
            if (changed) {
                write(file, entries);
            }
        }
    }

    public void updateAppAttributes(String gameId, String pkg, Map<String, String> attrs, int uid, boolean arm64) {
        updateGameInfo(gameId, pkg, attrs, getConfigPath(uid, arm64), true);
    }

    /** Whether the app was marked safe for that uid. */
    public boolean isAppSafe(Context context, String pkg, int uid) {
        return PrefsHelper.getBoolean(context, "platform", "safe_" + pkg + "_" + uid, false);
    }

    /** Rewrites the lists of {@code uid} in the order given; entries not named keep their place after them. */
    public void saveAppOrder(List<AppSortItem> items, int uid) {
        for (boolean arm64 : new boolean[]{false, true}) {
            String file = getConfigPath(uid, arm64);
            List<Map<String, String>> entries = read(file);
            if (entries.isEmpty()) {
                continue;
            }
            List<Map<String, String>> sorted = new ArrayList<>();
            for (AppSortItem item : items) {
                for (Map<String, String> e : entries) {
                    if (item.isArm64() == arm64 && TextUtils.equals(e.get("glib"), item.getPackageName()) && !sorted.contains(e)) {
                        sorted.add(e);
                    }
                }
            }
            for (Map<String, String> e : entries) {
                if (!sorted.contains(e)) {
                    sorted.add(e);
                }
            }
            write(file, sorted);
        }
    }

    /** The apps added through the add screen (type 1). */
    public List<AppInfo> getGameList(boolean fromService) {
        return toAppInfos(read(getGameListFile(fromService)), true);
    }

    /** The other entries of the list: apps of other types. */
    public List<AppInfo> getDownloadGameList(boolean fromService, boolean all) {
        return toAppInfos(read(getGameListFile(fromService)), false);
    }

    public int getCacheVersion() {
        return PrefsHelper.getInt(context, "platform", "cache_version", 0);
    }

    /** Writes cache_list.config (a run of {@code <glist>} elements) and counts its version up. */
    public void saveCacheList(String glists) {
        String file = getConfigRoot() + CONFIG_DIR + "cache_list.config";
        writeText(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n" + glists + "</list>\n");
        PrefsHelper.putInt(context, "platform", "cache_version", getCacheVersion() + 1);
    }

    /** Tips shown beside apps, stored as "pkg:tip;pkg:tip" under app_tips_<type>. */
    public Map<String, String> getAppTips(Context context, int type) {
        Map<String, String> tips = new HashMap<>();
        String stored = PrefsHelper.getString(context, "appsConfig", "app_tips_" + type, "");
        for (String item : stored.split(";")) {
            int colon = item.indexOf(':');
            if (colon > 0) {
                tips.put(item.substring(0, colon), item.substring(colon + 1));
            }
        }
        return tips;
    }

    private List<AppInfo> toAppInfos(List<Map<String, String>> entries, boolean added) {
        List<AppInfo> list = new ArrayList<>();
        for (Map<String, String> e : entries) {
            if ("1".equals(e.get("gtype")) == added) {
                AppInfo info = new AppInfo(e.get("gid"), e.get("gvname"), e.get("gver"), e.get("gname"), e.get("glib"), 1, 1, 0, 1);
                info.savePath = e.get("savepath");
                info.iconPath = e.get("ppath");
                list.add(info);
            }
        }
        return list;
    }

    private List<String> allConfigFiles() {
        List<String> files = new ArrayList<>();
        for (boolean arm64 : new boolean[]{false, true}) {
            File[] list = new File(getArchResPath(arm64) + CONFIG_DIR).listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.getName().startsWith("app_list") && f.getName().endsWith(".config")) {
                        files.add(f.getPath());
                    }
                }
            }
        }
        return files;
    }

    private static boolean removeEntries(List<Map<String, String>> entries, String gameId, String pkg) {
        boolean removed = false;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Map<String, String> e = entries.get(i);
            if (TextUtils.equals(e.get("glib"), pkg) && (gameId == null || TextUtils.equals(e.get("gid"), gameId))) {
                entries.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** The {@code <glist>} elements of a config, each as its attributes in order. */
    static List<Map<String, String>> read(String file) {
        List<Map<String, String>> entries = new ArrayList<>();
        if (!new File(file).exists()) {
            return entries;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    Map<String, String> e = new LinkedHashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        e.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    entries.add(e);
                }
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "read " + file + ": " + e);
        }
        return entries;
    }

    static void write(String file, List<Map<String, String>> entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<games>\n");
        for (Map<String, String> e : entries) {
            sb.append("<glist");
            for (Map.Entry<String, String> a : e.entrySet()) {
                if (a.getValue() != null) {
                    sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
                }
            }
            sb.append("/>\n");
        }
        writeText(file, sb.append("</games>\n").toString());
    }

    public static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Written whole beside the file, then renamed over it: a write cut short leaves the old file. */
    private static void writeText(String file, String text) {
        File f = new File(file);
        File part = new File(file + ".part");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(text.getBytes("UTF-8"));
            out.getFD().sync();
        } catch (Exception e) {
            LogUtil.debug(TAG, "write " + file + ": " + e);
            return;
        }
        if (!part.renameTo(f)) {
            LogUtil.debug(TAG, "write " + file + ": rename failed");
        }
    }

    /**
     * Type 1, the personalised content: while the user has turned it off
     * ("app_info"/"privacy_setting_status"), the server's recommended apps ("appsConfig"/
     * "recommend_list") are dropped, so the add screen shows the built-in list.
     */
    public void refresh(int type) {
        if (type == 1 && !PrefsHelper.getBoolean(context, "app_info", "privacy_setting_status", true)) {
            context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit().remove("recommend_list").apply();
        }
    }

    /** The app's own data folder, ending in "/". */
    public String getDataPath() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** Where the data move gathers and unpacks its files, ending in "/". */
    public String getDataMovePath() {
        return getDataPath() + "datamove/";
    }

    /**
     * Places an installed app in clone space {@code uid}: the engine installs it there and the
     * space's list shows it while the app is installed (type 2); null when it is not installed.
     */
    public AppInfo addToMulti(String pkg, int uid) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            String label = pi.applicationInfo.loadLabel(pm).toString();
            AppInfo info = new AppInfo("" + (label + pkg).hashCode(), pi.versionName, String.valueOf(pi.versionCode), label, pkg, 2, 1, 0, 1);
            info.iconPath = getIconPath(info);
            info.savePath = ChannelInfo.getInstance().getSavePath(pkg);
            info.apkPath = info.savePath;
            String file = getConfigPath(uid, false);
            List<Map<String, String>> entries = read(file);
            if (!removeEntries(entries, null, pkg)) {
                addGame(info, file, "2");
            }
            PlatSdk.prepareApp(context, pkg, uid);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug(TAG, "not installed: " + pkg);
            return null;
        }
    }

    /** Finds the installed app and places it in clone space {@code uid}. */
    public AppInfo searchGame(String pkg, int uid, boolean a, boolean b, boolean c) {
        return addToMulti(pkg, uid);
    }
}
