package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The grid's display styles that the user centre offers: the name of each style's label, and
 * whether the style row was opened once (until then it shows its "new" mark).
 */
public class StyleUtil {

    /** Style 7 is the white one. */
    public static final int STYLE_WHITE = 7;
    public static final int STYLE_BLUE = 0;

    /** The string resource name of the style's label. */
    public static String getStyleKey(int style) {
        return style == STYLE_WHITE ? "style_white" : "style_blue";
    }

    public static void setStyleClicked(Context context, boolean clicked) {
        PrefsHelper.putBoolean(context, "swipe_config", "style_clicked", clicked);
    }

    public static boolean isStyleClicked(Context context) {
        return PrefsHelper.getBoolean(context, "swipe_config", "style_clicked", false);
    }
}
