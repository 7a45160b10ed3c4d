package com.galtenor.kxqp.config;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Whether the extra black list is on ("appsConfig"/"black_list_switch").
 */
public class BlackListSwitch {

    public static boolean isEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "appsConfig", "black_list_switch", false);
    }
}
