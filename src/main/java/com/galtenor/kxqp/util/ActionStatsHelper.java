package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * Remembers where the user came to the pay page from (the entrance, and the push message that
 * led there), for the pay statistics.
 */
public class ActionStatsHelper {

    private static final ActionStatsHelper INSTANCE = new ActionStatsHelper();

    public static ActionStatsHelper getInstance() {
        return INSTANCE;
    }

    public void setEntrance(Context context, int entrance) {
        PrefsHelper.putInt(context, "action_stats", "entrance", entrance);
    }

    public void setPushId(Context context, int pushId) {
        PrefsHelper.putInt(context, "action_stats", "push_id", pushId);
    }
}
