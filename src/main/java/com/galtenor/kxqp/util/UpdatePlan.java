package com.galtenor.kxqp.util;

/**
 * An update: a pending update of the engine's components (the task that applies it and its
 * version), or the server's answer to the app's own update check (text fields as sent).
 */
public class UpdatePlan {
    String taskKey;
    int version;
    String versionCode;
    String versionName;
    String downloadUrl;
    String md5;
    String size;
    String content;
    String showDialog;

    public String getTaskKey() {
        return taskKey;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    /** The APK's size in bytes. */
    public String getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    /** Whether the server asks for the update prompt ("0": no). */
    public String getShowDialog() {
        return showDialog;
    }
}
