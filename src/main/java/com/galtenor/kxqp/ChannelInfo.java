package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The build's identity that requests carry: its channel ids (this build is the main channel) and
 * the device's memory.
 */
public class ChannelInfo {

    /** The main build's channel and sub-channel. */
    private static final int CHANNEL_ID = 1;
    private static final int SUB_CHANNEL_ID = 0;

    private static final ChannelInfo INSTANCE = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public int getChannelId() {
        return CHANNEL_ID;
    }

    public int getSubChannelId() {
        return SUB_CHANNEL_ID;
    }

    /** Total memory in MB, "" when unknown. */
    public String getMemInfo() {
        Context context = com.galtenor.kxqp.swipe.SwipeConfig.getContext();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /** Adds the app-version parameters that every request carries. */
    public JSONObject addCommonParams(Context context, JSONObject params) throws JSONException {
        params.put("pkgName", context.getPackageName());
        params.put("vercode", com.galtenor.kxqp.info.DualaidApkInfoUser.getCurrentApkVersion(context));
        return params;
    }
}
