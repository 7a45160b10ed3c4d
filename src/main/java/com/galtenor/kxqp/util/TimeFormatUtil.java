package com.galtenor.kxqp.util;

import java.util.Locale;

/**
 * Counts of seconds as clock text.
 */
public class TimeFormatUtil {

    /** 3725 gives "01:02:05". */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
