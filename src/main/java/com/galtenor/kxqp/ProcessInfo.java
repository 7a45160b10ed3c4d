package com.galtenor.kxqp;

import android.app.Application;

public class ProcessInfo {

    /** The name of the process this code runs in. */
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
