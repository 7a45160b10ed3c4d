package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Apps that take long to start the first time in the engine: their launch window stays longer.
 */
public class WaitTimeHelper {

    public interface WaitTimeCallback {
        void onContinue();
    }

    /** WeChat, which the launch also prepares apart (its fake location), starts slowest. */
    public static boolean isLongWait(String pkg) {
        return "com.tencent.mm".equals(pkg);
    }

    /** Whether the launch must wait; nothing here holds a launch back, so it goes on at once. */
    public static boolean checkWait(Context context, GaltenorAppInfo appInfo, WaitTimeCallback callback) {
        return false;
    }
}
