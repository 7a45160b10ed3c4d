package com.galtenor.kxqp.util.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The theme suffix that themed resource names end with ("_blue" for the blue theme), and the
 * look-ups of themed resources by name.
 */
public class ResourceSuffixBase {

    /** The default theme's resources carry no suffix. */
    private static final String DEFAULT_SUFFIX = "";

    public static String getSuffix() {
        return DEFAULT_SUFFIX;
    }

    /** The drawable {@code name} of the current theme, else the plain one; null when neither exists. */
    public static Drawable getDrawable(Context context, String name) {
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier(name + getSuffix(), "drawable", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", pkg);
        }
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
