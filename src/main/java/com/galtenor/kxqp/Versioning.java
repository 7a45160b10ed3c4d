package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Calls that differ between platform versions.
 */
public class Versioning {

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        view.setBackground(context.getDrawable(resId));
    }

    public static void setBackgroundDrawable(int resId, View view, Resources resources) {
        view.setBackground(resources.getDrawable(resId, null));
    }
}
