package com.galtenor.kxqp;

/** One app placed in a clone space: its package, its APK and the space (uid). */
public class AppInfo {
    public String packageName;
    public String apkPath;
    public int uid;

    public AppInfo(String packageName, String apkPath, int uid) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return packageName + "@" + uid;
    }
}
