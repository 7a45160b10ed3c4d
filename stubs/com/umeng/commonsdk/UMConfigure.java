package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's set-up calls (no registry serves it). It sends nothing; it
 * keeps the last key and channel it was given so that the app's start can be checked.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String preInitKey;
    public static String initKey;
    public static String initChannel;
    public static boolean policyGranted;

    public static void preInit(Context context, String appKey, String channel) {
        preInitKey = appKey;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initKey = appKey;
        initChannel = channel;
    }
}
