package com.galtenor.kxqp;

/**
 * Stand-in for the engine's native bridge. {@code a()} hands out the engine handle.
 */
public class GameJNI {

    public static Object a() {
        return PlatSdk.getInstance();
    }
}
