package com.uc.crashsdk.export;

import android.os.Bundle;

/**
 * Stand-in for the UC crash SDK's API (shipped inside Umeng's crash module, served by no
 * registry): it keeps the custom settings it is given.
 */
public class CrashApi {
    private static final CrashApi INSTANCE = new CrashApi();
    private final Bundle customInfo = new Bundle();

    public static CrashApi getInstance() {
        return INSTANCE;
    }

    public void updateCustomInfo(Bundle info) {
        customInfo.putAll(info);
    }

    public Bundle getCustomInfo() {
        return customInfo;
    }
}
