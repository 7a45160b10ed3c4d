package com.galtenor.kxqp;

import android.content.Context;

/** The app's data folders (only what the data move calls, for now). */
public class VersionManager {
    public static boolean newDeviceIsOldVersion;
    public static boolean dataMoveFlag;
    public static boolean dataMoveFinished;

    private static final VersionManager INSTANCE = new VersionManager();
    private Context context;

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's own data folder, ending in "/". */
    public String getDataPath() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** Where the data move gathers and unpacks its files, ending in "/". */
    public String getDataMovePath() {
        return getDataPath() + "datamove/";
    }
}
