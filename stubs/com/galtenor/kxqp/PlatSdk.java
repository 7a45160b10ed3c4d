package com.galtenor.kxqp;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the clone engine (the data move's call only): a(Context) is the highest clone
 * space (uid) in use, read from the clone lists (app_list.config for 0, app_list<uid>.config).
 */
public class PlatSdk {

    public static int a(Context context) {
        VersionManager.getInstance().init(context);
        File[] files = new File(VersionManager.getInstance().getResPath() + "game_res/3rd/config/").listFiles();
        int max = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.matches("app_list\\d+\\.config")) {
                    max = Math.max(max, Integer.parseInt(name.substring(8, name.length() - 7)));
                }
            }
        }
        return max;
    }
}
