package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The user's own settings: privacy mode (-1 while never set, 1 on, 0 off) and the signed-in id
 * that per-user settings are kept under.
 */
public class UserConfig {

    private static final UserConfig INSTANCE = new UserConfig();

    public static UserConfig getInstance() {
        return INSTANCE;
    }

    public int getPrivateMode(Context context) {
        return PrefsHelper.getInt(context, "settings", "private_mode", -1);
    }

    public void setPrivateMode(Context context, int mode) {
        PrefsHelper.putInt(context, "settings", "private_mode", mode);
    }

    /** The same id as util.PrefsHelper's, so that the feed and the settings read one key. */
    public String getUserId(Context context) {
        return com.galtenor.kxqp.util.PrefsHelper.getInstance().getUserId(context);
    }
}
