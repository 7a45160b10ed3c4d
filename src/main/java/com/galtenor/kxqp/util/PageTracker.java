package com.galtenor.kxqp.util;

import android.app.Activity;
import android.os.SystemClock;
import android.util.SparseLongArray;

import com.galtenor.kxqp.sdk.DataReporter;

/** How long each page (by its id) was shown: a statistics record when it goes. */
public class PageTracker {

    private static final SparseLongArray started = new SparseLongArray();

    public static synchronized void resume(int page) {
        started.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void pause(Activity activity, int page) {
        long seconds = (SystemClock.elapsedRealtime() - started.get(page, SystemClock.elapsedRealtime())) / 1000;
        DataReporter.getInstance().newEvent().setEventName("page").setCode(page).setAction((int) seconds).build().send(activity);
    }
}
