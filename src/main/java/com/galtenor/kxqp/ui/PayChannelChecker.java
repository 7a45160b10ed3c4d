package com.galtenor.kxqp.ui;

/**
 * Look-and-feel switches that differ between distribution channels. This build is the main
 * channel: plain theme, no highlighted permission items, no app name in dialog titles.
 */
public class PayChannelChecker {

    public static boolean highlightPermissionItems() {
        return false;
    }

    public static boolean useGreenTheme() {
        return false;
    }

    public static boolean showAppNameTitle() {
        return false;
    }

    /** This build offers the pay channels (and so the cycle-pay rules in the help). */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isChannel17() {
        return false;
    }

    public static boolean shouldSetStatusBar() {
        return true;
    }

    /** The first-run import as three large cards. */
    public static boolean isCardStyle() {
        return false;
    }

    public static boolean isGridStyle() {
        return false;
    }

    public static boolean isListStyle() {
        return false;
    }

    public static boolean isSimpleStyle() {
        return false;
    }

    public static boolean isCheckBoxScalable() {
        return false;
    }

    /** Channels that still take the older UnionPay component. */
    public static boolean isLegacy() {
        return false;
    }

    public static boolean isExempt() {
        return false;
    }

    /** Whether this channel sells VIP: the main build does. */
    public static boolean isEnabled() {
        return true;
    }

    /** The light, white and simple looks: dark back arrows and titles on the account screens. */
    public static boolean isLightTheme() {
        return false;
    }

    public static boolean isWhiteTheme() {
        return false;
    }

    public static boolean isSimpleTheme() {
        return false;
    }
}
