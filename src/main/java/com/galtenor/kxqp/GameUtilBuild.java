package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * This build's versions and the device's state, as the component update asks for them.
 */
public class GameUtilBuild {

    private static final GameUtilBuild INSTANCE = new GameUtilBuild();

    public static GameUtilBuild getIntance() {
        return INSTANCE;
    }

    public static long getFreeSpace(File dir) {
        return dir.getUsableSpace();
    }

    public static long getFreeSpace(String dir) {
        return getFreeSpace(new File(dir));
    }

    public static int getApkVersion(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg, 0);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** The engine's platform: 64 on a 64-bit process, else 32. */
    public static int getPlatformType() {
        return android.os.Process.is64Bit() ? 64 : 32;
    }

    public static boolean checkWifiState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The MD5 of the app's signing certificate, or "" without one. */
    public String getSignature(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        return md5(info.signatures[0].toByteArray());
    }

    /** Whether one of the app's screens is in front. */
    public boolean isTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    /** The pid of the engine's process ("<pkg>:remote"), 0 when it doesn't run. */
    public int remoteRunningPid(Context context) {
        return runningPid(context, context.getPackageName() + ":remote");
    }

    /** The pid of the app's main process, 0 when it doesn't run. */
    public int mainRunningPid(Context context) {
        return runningPid(context, context.getPackageName());
    }

    public String computeFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static int runningPid(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (processName.equals(process.processName)) {
                    return process.pid;
                }
            }
        }
        return 0;
    }

    private static PackageInfo getPackageInfo(Context context, String pkg, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
