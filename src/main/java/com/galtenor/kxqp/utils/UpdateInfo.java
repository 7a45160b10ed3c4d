package com.galtenor.kxqp.utils;

/**
 * One file that the component update check offers: its type ("zip" the engine, "main", "&lt;name&gt;_jar"
 * an SDK, "apk" the app), whether it is forced, where it is, its version, size in bytes and MD5.
 */
public class UpdateInfo {
    public String type;
    public boolean force;
    public String url;
    public String version;
    public String size;
    public String md5;

    public UpdateInfo(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }
}
