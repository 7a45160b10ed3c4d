package com.galtenor.kxqp.bean;

/**
 * A launcher's shortcut-permission settings screen: its package and activity, under a device key.
 */
public class PermissionInfo {

    private String packageName = "";
    private String activityName = "";
    private String key;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
