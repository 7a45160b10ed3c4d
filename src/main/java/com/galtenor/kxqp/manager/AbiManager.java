package com.galtenor.kxqp.manager;

import android.os.Process;

/**
 * Which engine ABI this process runs.
 */
public class AbiManager {

    public static boolean checkIsAbi64() {
        return Process.is64Bit();
    }
}
