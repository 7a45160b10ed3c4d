package com.galtenor.kxqp.sdk;

import android.content.Context;

/**
 * Events named by the SDK's text fields; each goes out as a DataReporter record: the event id is
 * its code, the key its name and the first value its action.
 */
public class SdkEventReporter {

    public static void reportEvent(Context context, String eventId, String label, String key,
                                   String value, String extra, String page) {
        DataReporter.getInstance().newEvent().setEventName(key).setCode(toInt(eventId))
                .setAction(toInt(value)).build().send(context);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
