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

    private static final String[] LONG_WAIT = {"com.tencent.mm", "com.tencent.mobileqq"};

    public static boolean isLongWait(String pkg) {
        for (String p : LONG_WAIT) {
            if (p.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the launch must wait; nothing here holds a launch back, so it goes on at once. */
    public static boolean checkWait(Context context, GaltenorAppInfo appInfo, WaitTimeCallback callback) {
        return false;
    }
}
