package com.galtenor.kxqp.sdk;

import android.content.Context;

/** Counts of the share targets that the invite screen opens (codes 21-27). */
public class StatisticsUtil {

    public static void report(Context context, int code) {
        DataReporter.getInstance().newEvent().setEventName("share").setCode(code).build().send(context);
    }
}
