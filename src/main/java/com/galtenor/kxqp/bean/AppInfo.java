package com.galtenor.kxqp.bean;

/** The app's part of a request: channel ids and package. */
public class AppInfo {
    public int chid;
    public int subchid;
    public String pkgName;
}
