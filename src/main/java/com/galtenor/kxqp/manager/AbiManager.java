package com.galtenor.kxqp.manager;

import android.content.Context;
import android.os.Process;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Which engine ABI this process runs.
 */
public class AbiManager {

    public static boolean checkIsAbi64() {
        return Process.is64Bit();
    }

    /**
     * Runs the launch task. A 64-bit app would go through the 64-bit helper (master/assistant)
     * package; the engine stand-in runs both alike in this process.
     */
    public static void launchAppWithMasterAssitant(Context context, GaltenorAppInfo appInfo, Runnable task) {
        task.run();
    }
}
