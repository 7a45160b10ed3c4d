package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One app of the clone space, as read from an app-list config entry ({@code <glist>}).
 */
public class GaltenorAppInfo {

    private final String packageName;
    private final String appName;
    private Bitmap appIcon;
    private final String iconPath;
    private String path;
    private final String flag;
    private final String gameType;
    private final String gameId;
    private final long version;
    private String adt;
    public String iconPath1;
    /** Unread messages shown on the tile. */
    public int count;
    public int cid;
    public boolean withPlugin;
    private int playTime;
    private int downloadStatus;
    private boolean forceUpdate;
    private String belongFfhPkg;
    private boolean importFromSdCard;
    private boolean inAssistant;
    private int uid;
    private boolean arm64;
    /** A 64-bit app that runs through the 64-bit helper package. */
    private boolean ralArm64;
    private boolean safe;
    private boolean isNew;
    private String probabity, tm, notifymsg, notifytitle, dmd5, nmd5, omd5, patch, url;
    private int appSize;
    private int downloadProgress;

    public GaltenorAppInfo(Context context, String packageName, String appName, Bitmap appIcon, String iconPath,
                           String path, String flag, String gameType, String gameId, long version) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.version = version;
    }

    public GaltenorAppInfo(Context context, String packageName, String appName, Bitmap appIcon, String iconPath,
                           String path, String flag, String gameType, String gameId, long version,
                           String adt, String adp, String getime, String promsg, String proic) {
        this(context, packageName, appName, appIcon, iconPath, path, flag, gameType, gameId, version);
        this.adt = adt;
    }

    public String getAppPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFlag() {
        return flag;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public long getVersion() {
        return version;
    }

    public String getAdt() {
        return adt;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setProbabity(String probabity) {
        this.probabity = probabity;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setNotifymsg(String notifymsg) {
        this.notifymsg = notifymsg;
    }

    public void setNotifytitle(String notifytitle) {
        this.notifytitle = notifytitle;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public void setNmd5(String nmd5) {
        this.nmd5 = nmd5;
    }

    public void setOmd5(String omd5) {
        this.omd5 = omd5;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
