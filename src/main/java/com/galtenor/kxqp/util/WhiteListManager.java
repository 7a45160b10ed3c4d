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

    /** Installs every clone again through the engine, on a worker thread; then the callback (arg1 1: one was repaired). */
    public void repair(final Context context, final android.os.Handler.Callback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                com.galtenor.kxqp.ui.InitialData data = com.galtenor.kxqp.ui.InitialData.getInstance(context);
                for (int uid = 0; uid <= com.galtenor.kxqp.PlatSdk.getCloneCount(context); uid++) {
                    for (GaltenorAppInfo info : data.getMDownloadedAppList(-1, uid)) {
                        com.galtenor.kxqp.PlatSdk.checkApp(context, info);
                        ret |= com.galtenor.kxqp.PlatSdk.getInstance().repairApp(context,
                                com.galtenor.kxqp.ChannelInfo.getInstance().getSavePath(info.getAppPackageName()), false, info.getUid());
                    }
                }
                android.os.Message msg = android.os.Message.obtain();
                msg.arg1 = ret ? 1 : 0;
                callback.handleMessage(msg);
            }
        });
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
