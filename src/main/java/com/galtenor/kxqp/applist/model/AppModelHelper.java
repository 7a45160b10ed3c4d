package com.galtenor.kxqp.applist.model;

import android.content.Context;

/**
 * Where the device models' app-list settings are kept.
 */
public class AppModelHelper {

    public static String getListPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/applist/models.json";
    }
}
