package com.galtenor.kxqp.util;

/** Drops a second tap that comes too soon after the last. */
public class ClickUtil {

    private static final long MIN_INTERVAL = 500;
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < MIN_INTERVAL;
        if (!fast) {
            lastClick = now;
        }
        return fast;
    }
}
