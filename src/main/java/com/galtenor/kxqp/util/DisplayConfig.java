package com.galtenor.kxqp.util;

/**
 * The display value (SwipeConfig's) that the screen shown now was opened with.
 */
public class DisplayConfig {

    private static int displayValue;

    public static void setDisplayValue(int value) {
        displayValue = value;
    }
}
