package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task manager's white list: the clones it leaves running when it clears, each as
 * "package_uid" (prefs task_manager/white_list, comma-separated).
 */
public class WhiteListManager {

    private static WhiteListManager instance;
    private final Context context;
    private List<String> keys;

    private WhiteListManager(Context context) {
        this.context = context.getApplicationContext();
        reload();
    }

    public static synchronized WhiteListManager getInstance(Context context) {
        if (instance == null) {
            instance = new WhiteListManager(context);
        }
        return instance;
    }

    /** Reads the saved list again. */
    public synchronized void reload() {
        String saved = PrefsHelper.getString(context, "task_manager", "white_list", "");
        keys = new ArrayList<>(TextUtils.isEmpty(saved) ? new ArrayList<String>() : Arrays.asList(saved.split(",")));
    }

    public synchronized List<String> getWhiteListKeys() {
        return new ArrayList<>(keys);
    }

    public synchronized void saveWhiteList(List<GaltenorAppInfo> apps) {
        keys = new ArrayList<>();
        for (GaltenorAppInfo app : apps) {
            keys.add(app.getAppPackageName() + "_" + app.getUid());
        }
        PrefsHelper.putString(context, "task_manager", "white_list", TextUtils.join(",", keys));
    }
}
