package com.galtenor.kxqp.applist.model;

import android.content.Context;

/**
 * One way to get the app list on a model: a setting key and value, the folder to copy to, and
 * an extra argument.
 */
public class AppModel {

    private String key;
    private String value;
    private String path;
    private String extra;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** The folder under the app's files dir. */
    public String getPath(Context context) {
        return path == null ? null : context.getFilesDir().getAbsolutePath() + "/" + path;
    }

    public String getExtra() {
        return extra;
    }
}
