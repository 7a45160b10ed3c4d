package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Work to do before the component update kills a process of the app.
 */
public class ProcessUtils {

    /** The clone that ran in the killed process no longer runs (prefs gameInfo/currentGameProcess). */
    public static void beforeKillProcess(Context context) {
        context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().remove("currentGameProcess").commit();
    }
}
