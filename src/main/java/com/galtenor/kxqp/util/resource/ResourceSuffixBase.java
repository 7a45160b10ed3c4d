package com.galtenor.kxqp.util.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The theme suffix that themed resource names end with ("_blue" for the blue theme).
 */
public class ResourceSuffixBase {

    /** The default theme's resources carry no suffix. */
    private static final String DEFAULT_SUFFIX = "";

    public static String getSuffix() {
        return DEFAULT_SUFFIX;
    }

    /** The theme's drawable of that name, or null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        int id = ResourceUtil.getIdOfDrawable(context, name + getSuffix());
        return id == 0 ? null : context.getDrawable(id);
    }

    public static Drawable getBackground(Context context, String name) {
        return getDrawable(context, name);
    }

    /** The theme's layout of that name, inflated. */
    public static View getLayout(Context context, String name) {
        return ResourceUtil.getLayout(context, name + getSuffix());
    }
}
