package com.galtenor.kxqp.util.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resources looked up by their names in this app's package; 0 or "" when a name is unknown.
 */
public class ResourceUtil {

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getIdOfStyle(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static int getIdOfDrawable(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        int id = identifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int getcolor(Context context, String name) {
        int id = identifier(context, name, "color");
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }

    public static View getLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(identifier(context, name, "layout"), null);
    }
}
