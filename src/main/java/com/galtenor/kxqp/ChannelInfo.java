package com.galtenor.kxqp;

/**
 * The app-wide state of the clone space.
 */
public class ChannelInfo {

    private static volatile boolean active;

    /** Whether one of the app's screens is in front. */
    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
