package com.galtenor.kxqp.stats;

import android.content.Context;

import com.galtenor.kxqp.sdk.DataReporter;

/**
 * Events of the first-run import dialog: shown, skipped, closed by back, imported with nothing.
 */
public class GuideStats {

    private static final int CODE = 102000;

    private static void report(Context context, int action) {
        DataReporter.getInstance().newEvent().setEventName("guide_add").setCode(CODE).setAction(action).build().send(context);
    }

    public static void reportShow(Context context) {
        report(context, 1);
    }

    public static void reportSkip(Context context) {
        report(context, 2);
    }

    public static void reportBack(Context context) {
        report(context, 3);
    }

    public static void reportImportEmpty(Context context) {
        report(context, 4);
    }
}
