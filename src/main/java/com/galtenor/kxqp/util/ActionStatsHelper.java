package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.sdk.DataReporter;

/**
 * Counts the user's actions on the main screen (4: the pay page opened from a tile).
 */
public class ActionStatsHelper {

    private static final ActionStatsHelper INSTANCE = new ActionStatsHelper();

    public static ActionStatsHelper getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int action) {
        DataReporter.getInstance().newEvent().setEventName("action").setCode(63000).setAction(action).build().send(context);
    }
}
