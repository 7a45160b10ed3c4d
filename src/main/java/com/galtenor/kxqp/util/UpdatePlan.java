package com.galtenor.kxqp.util;

/**
 * The server's answer to the update check; every field is text as the server sent it.
 */
public class UpdatePlan {
    String versionCode;
    String versionName;
    String downloadUrl;
    String md5;
    String size;
    String content;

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
}
