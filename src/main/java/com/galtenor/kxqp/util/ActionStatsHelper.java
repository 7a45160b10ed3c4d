package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

import com.galtenor.kxqp.sdk.DataReporter;

/**
 * Counts the user's actions on the main screen (4: the pay page opened from a tile), and remembers
 * where the user came to the pay page from (the entrance, and the push message that led there).
 */
public class ActionStatsHelper {

    private static final ActionStatsHelper INSTANCE = new ActionStatsHelper();

    public static ActionStatsHelper getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int action) {
        DataReporter.getInstance().newEvent().setEventName("action").setCode(63000).setAction(action).build().send(context);
    }

    public void setEntrance(Context context, int entrance) {
        PrefsHelper.putInt(context, "action_stats", "entrance", entrance);
    }

    public void setPushId(Context context, int pushId) {
        PrefsHelper.putInt(context, "action_stats", "push_id", pushId);
    }
}
