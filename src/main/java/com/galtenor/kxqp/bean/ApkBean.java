package com.galtenor.kxqp.bean;

/** One APK that the data move offers to install: its icon, file, name and whether it is ticked. */
public class ApkBean {
    private String iconPath;
    private String apkPath;
    private String name;
    private boolean checked;

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "ApkBean{" + name + ", " + apkPath + ", " + checked + "}";
    }
}
