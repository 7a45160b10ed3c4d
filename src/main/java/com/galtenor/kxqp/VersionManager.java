package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The app's configs.
 */
public class VersionManager {

    private static VersionManager sInstance;
    private Context context;

    public static synchronized VersionManager getInstance() {
        if (sInstance == null) {
            sInstance = new VersionManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Type 1, the personalised content: while the user has turned it off
     * ("app_info"/"privacy_setting_status"), the server's recommended apps ("appsConfig"/
     * "recommend_list") are dropped, so the add screen shows the built-in list.
     */
    public void refresh(int type) {
        if (type == 1 && !PrefsHelper.getBoolean(context, "app_info", "privacy_setting_status", true)) {
            context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).edit().remove("recommend_list").apply();
        }
    }
}
