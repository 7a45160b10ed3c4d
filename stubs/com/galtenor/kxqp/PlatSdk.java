package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the native clone engine. It keeps which package is installed in which virtual
 * uid (file plat/spaces.properties under the app's data dir: package = comma-separated uids),
 * and starts a clone by starting the real app's launch intent.
 */
public class PlatSdk {

    /** The number of virtual spaces the engine offers. */
    private static final int MAX_PLAT_NUM = 8;
    public static boolean advAnimationRunning;
    /** The login SDK package the next Builder install updates, and its version. */
    public static String loginSdkPkg;
    public static int loginSdkVersion;
    /** Set: the next start skips the engine's own Google-services prompt. */
    public boolean skipGmsDialog;
    private static final PlatSdk INSTANCE = new PlatSdk();
    private final Set<String> running = new HashSet<>();

    public static PlatSdk getInstance() {
        return INSTANCE;
    }

    /** Installs the package into virtual uid {@code uid}. */
    public static synchronized void prepareApp(Context context, String pkg, int uid) {
        Properties spaces = load(context);
        Set<String> uids = uidsOf(spaces, pkg);
        uids.add(String.valueOf(uid));
        spaces.setProperty(pkg, String.join(",", uids));
        save(context, spaces);
    }

    /** Takes the package out of virtual uid {@code uid}. */
    public static synchronized void uninstallApp(Context context, String pkg, int uid) {
        Properties spaces = load(context);
        Set<String> uids = uidsOf(spaces, pkg);
        uids.remove(String.valueOf(uid));
        if (uids.isEmpty()) {
            spaces.remove(pkg);
        } else {
            spaces.setProperty(pkg, String.join(",", uids));
        }
        save(context, spaces);
    }

    /** Installs an APK file into the engine's first space. */
    public static class Builder {
        private String path;
        private int version;
        private boolean force;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        /** 0 when installed, -1 when the file is no APK. */
        public int execute(Context context) {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info == null) {
                return -1;
            }
            if (force || !isInstalled(context, info.packageName, 0)) {
                prepareApp(context, info.packageName, 0);
            }
            return 0;
        }
    }

    /** The fake locations the engine hands to clones: "uid_pkg" = "lat,lng", or "" for the real one. */
    private final java.util.Map<String, String> fakeLocations = new java.util.HashMap<>();

    public void initFakeLocation(Context context, String pkg, int uid) {
        synchronized (fakeLocations) {
            fakeLocations.put(uid + "_" + pkg, "");
        }
    }

    public void setFakeLocation(Context context, String pkg, int uid, boolean enable, double lat, double lng) {
        synchronized (fakeLocations) {
            fakeLocations.put(uid + "_" + pkg, enable ? lat + "," + lng : "");
        }
    }

    /** The number of extra spaces (uid 1 and up) that hold an app. */
    public static synchronized int getModuleCount(Context context) {
        int max = 0;
        Properties spaces = load(context);
        for (String pkg : spaces.stringPropertyNames()) {
            for (String uid : uidsOf(spaces, pkg)) {
                max = Math.max(max, Integer.parseInt(uid));
            }
        }
        return max;
    }

    public static int getMaxPlatNum(Context context) {
        return MAX_PLAT_NUM;
    }

    public static synchronized boolean isInstalled(Context context, String pkg, int uid) {
        return uidsOf(load(context), pkg).contains(String.valueOf(uid));
    }

    /**
     * Starts the clone: the real app's launch intent. A clone in a space above 0 of an unpaid user
     * without the free flag gets the app's VIP-rights page on top (the engine's gate).
     */
    public boolean startApp(Context context, String path, String pkg, int uid) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        synchronized (running) {
            running.add(pkg + "_" + uid);
        }
        if (uid > 0 && !com.galtenor.kxqp.util.PrefsHelper.getInstance().hasFreeFlag(context)
                && !com.galtenor.kxqp.pay.CyclePayUtil.isVip(context)) {
            context.startActivity(new Intent(context, com.galtenor.kxqp.ui.VipRightsOnAppActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("package", pkg).putExtra("uid", uid));
        }
        return true;
    }

    /** Where the clone of the package in that uid keeps its data: files/plat/data/UID/PACKAGE. */
    public static File getDataDir(Context context, String pkg, int uid) {
        return new File(context.getFilesDir(), "plat/data/" + uid + "/" + pkg);
    }

    /** Stops the clone and deletes its data. */
    public void clearAppData(Context context, String pkg, int uid) {
        stopApp(context, pkg, uid);
        delete(getDataDir(context, pkg, uid));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** The highest uid that holds an app. */
    public static int getMaxUid(Context context) {
        return getModuleCount(context);
    }

    /** With the plugin or not, 32 or 64 bit, the stand-in starts the real app alike. */
    public boolean startApp(Context context, String path, String pkg, int uid, boolean withPlugin) {
        return startApp(context, path, pkg, uid);
    }

    public boolean startAppNew(Context context, String path, String pkg, int uid, boolean withPlugin) {
        return startApp(context, path, pkg, uid);
    }

    public boolean startApp64(Context context, String path, String pkg, int uid) {
        return startApp(context, path, pkg, uid);
    }

    /** Starts an activity of a clone in that uid. */
    public boolean startActivity(Context context, int uid, Intent intent) {
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** How many clones there are, counting each package once per uid. */
    public static synchronized int getCloneCount(Context context) {
        int count = 0;
        Properties spaces = load(context);
        for (String pkg : spaces.stringPropertyNames()) {
            count += uidsOf(spaces, pkg).size();
        }
        return count;
    }

    /** How many spaces hold an app. */
    public static synchronized int getUserCount(Context context) {
        Set<String> uids = new HashSet<>();
        Properties spaces = load(context);
        for (String pkg : spaces.stringPropertyNames()) {
            uids.addAll(uidsOf(spaces, pkg));
        }
        return uids.size();
    }

    public boolean isAppRunning(Context context, String pkg, int uid) {
        synchronized (running) {
            return running.contains(pkg + "_" + uid);
        }
    }

    public void stopApp(Context context, String pkg, int uid) {
        synchronized (running) {
            running.remove(pkg + "_" + uid);
        }
    }

    /** The engine reads its per-app settings again; the stand-in keeps none in memory. */
    public void reload(Context context) {
    }

    private static Set<String> uidsOf(Properties spaces, String pkg) {
        Set<String> uids = new HashSet<>();
        String value = spaces.getProperty(pkg, "");
        for (String uid : value.split(",")) {
            if (!uid.isEmpty()) {
                uids.add(uid);
            }
        }
        return uids;
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), "plat/spaces.properties");
    }

    private static Properties load(Context context) {
        Properties spaces = new Properties();
        File f = file(context);
        if (f.exists()) {
            try (FileInputStream in = new FileInputStream(f)) {
                spaces.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spaces;
    }

    private static void save(Context context, Properties spaces) {
        File f = file(context);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            spaces.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
