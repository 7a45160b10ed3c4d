package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's data folders and the clone lists (only what the data move calls, for now). */
public class VersionManager {
    public static boolean newDeviceIsOldVersion;
    public static boolean dataMoveFlag;
    public static boolean dataMoveFinished;

    private static final VersionManager INSTANCE = new VersionManager();
    private Context context;

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's own data folder, ending in "/". */
    public String getDataPath() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** Where the data move gathers and unpacks its files, ending in "/". */
    public String getDataMovePath() {
        return getDataPath() + "datamove/";
    }

    /** The clone space's resources (game_res/3rd/config holds the clone lists), ending in "/". */
    public String getResPath() {
        return getDataPath();
    }

    /**
     * Places an installed app in clone space {@code uid}: adds its entry to that space's clone list
     * (app_list.config for 0, app_list<uid>.config), unless it is there already.
     */
    public synchronized AppInfo addToMulti(String pkg, int uid) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            ApplicationInfo app = info.applicationInfo;
            File config = new File(getResPath() + "game_res/3rd/config/" + (uid > 0 ? "app_list" + uid : "app_list") + ".config");
            String text = config.exists() ? new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8) : "";
            if (!text.contains("glib=\"" + pkg + "\"")) {
                String label = String.valueOf(app.loadLabel(pm));
                String entry = "<glist gid=\"" + info.versionCode + "\" gver=\"" + info.versionCode + "\" gname=\"" + escape(label)
                        + "\" glib=\"" + pkg + "\" savepath=\"" + escape(app.sourceDir) + "\" gpath=\"" + escape(app.sourceDir)
                        + "\" gtype=\"2\" patch=\"0\" dstatus=\"8\" flag=\"0\" gtime=\"0\" gsid=\"" + info.versionCode + "\"/>";
                text = text.isEmpty() ? "<glists>" + entry + "</glists>" : text.replace("</glists>", entry + "</glists>");
                config.getParentFile().mkdirs();
                Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
            return new AppInfo(pkg, app.sourceDir, uid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Finds the installed app and places it in clone space {@code uid}. */
    public AppInfo searchGame(String pkg, int uid, boolean a, boolean b, boolean c) {
        return addToMulti(pkg, uid);
    }
}
