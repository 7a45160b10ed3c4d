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

    /** The themed resource's id: the name with the suffix, else the plain name; 0 when neither exists. */
    private static int themedId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name + getSuffix(), type, context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(themedId(context, name, "color"), context.getTheme());
    }

    /** The theme's colour {@code name} as text ("#AARRGGBB"). */
    public static String getThemeValue(Context context, String name) {
        return String.format("#%08X", getColor(context, name));
    }

    /** The theme's name: its suffix, "" for the default theme. */
    public static String getThemeName() {
        return getSuffix();
    }

    public static int getDrawableId(Context context, String name) {
        return themedId(context, name, "drawable");
    }

    public static Drawable getBackground(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return themedId(context, name, "layout");
    }

    public static View inflateView(Context context, String name) {
        return View.inflate(context, themedId(context, name, "layout"), null);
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
