package com.galtenor.kxqp.avds;

import android.content.Context;

import com.galtenor.kxqp.util.ResourceUtil2;

/**
 * The ids this build registers with its outside services.
 */
public class AvdIdManager {

    /** {app key, message secret} of the analytics service; empty strings when none is set. */
    public static String[] getUMengAppKey(Context context) {
        return new String[]{ResourceUtil2.getString(context, "umeng_app_key"),
                ResourceUtil2.getString(context, "umeng_message_secret")};
    }
}
