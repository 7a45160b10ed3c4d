package com.galtenor.kxqp;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the add screen lists it, and as {@link VersionManager#addGame} records it.
 */
public class AppInfo {

    public String gameId;
    public String versionName;
    public String versionCode;
    public String appName;
    public String packageName;
    public String apkPath;
    public Drawable icon;
    public int appType;
    public String iconPath;
    public String description;
    public String downloadUrl;
    public String md5;
    public int priority;
    public boolean hidden;
    public String downloadProgress;
    public long size;
    public String savePath;
    public int downloadState;
    public int star;
    public boolean updateAvailable;
    public String publisher;
    public String summary;
    public int category;
    public String displayFlag;
    public Object extra;
    public int status;
    public String gpVersionCode;
    public int gpState;
    public String accelVersion;
    public int charge;
    public String iconUrl;
    public int sortIndex;
    public boolean vip;
    public String sizeText;
    public int state;
    public String type;
    public int progress;
    public Object tag;
    private String sortLetter;

    public AppInfo(String gameId, String versionName, String versionCode, String appName, String packageName,
                   int appType, int category, int status, int downloadState) {
        this.gameId = gameId;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        this.packageName = packageName;
        this.appType = appType;
        this.category = category;
        this.status = status;
        this.downloadState = downloadState;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
