package com.galtenor.kxqp;

import android.app.Application;

public class ProcessInfo {

    /** The name of the process this code runs in. */
    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** The meta-data key prefix of a bundled component. */
    public static String getMetaKey(String id) {
        return "com.galtenor.kxqp." + id;
    }
}
