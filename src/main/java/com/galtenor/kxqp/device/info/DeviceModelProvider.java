package com.galtenor.kxqp.device.info;

import android.content.Context;
import android.os.Build;

/**
 * The phone's model name as the system reports it ("Mi 9").
 */
public class DeviceModelProvider {

    public static String getModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
