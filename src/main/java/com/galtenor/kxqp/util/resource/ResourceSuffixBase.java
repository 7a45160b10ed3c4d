package com.galtenor.kxqp.util.resource;

import android.content.Context;

/**
 * The theme suffix that themed resource names end with ("_blue" for the blue theme).
 */
public class ResourceSuffixBase {

    /** The default theme's resources carry no suffix. */
    private static final String DEFAULT_SUFFIX = "";

    public static String getSuffix() {
        return DEFAULT_SUFFIX;
    }

    /** The theme's name: its suffix, "" for the default theme. */
    public static String getThemeName() {
        return getSuffix();
    }

    /** The drawable {@code name} of the current theme (name plus suffix). */
    public static int getDrawableId(Context context, String name) {
        return ResourceUtil.getIdOfDrawable(context, name + getSuffix());
    }
}
