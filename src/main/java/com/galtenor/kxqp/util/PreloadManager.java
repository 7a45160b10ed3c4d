package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * The app's own update check: where it asks, and the installed version it compares with.
 */
public class PreloadManager {

    private final Context context;

    private PreloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Light: each call reads through the given context's application. */
    public static PreloadManager getInstance(Context context) {
        return new PreloadManager(context);
    }

    public String getUpdateUrl() {
        return CommonData.CHECKVERSIONURL;
    }

    public int getVersionCode() {
        return DualaidApkInfoUser.getCurrentApkVersion(context);
    }

    public boolean isNewerVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion;
    }
}
