package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' agent: the stand-in SDK holds nothing to save when the process
 * ends.
 */
public class MobclickAgent {

    public static void onKillProcess(Context context) {
    }
}
