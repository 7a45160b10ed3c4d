package com.galtenor.kxqp.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers that tolerate missing views.
 */
public class ViewUtil {

    public static View findView(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    /** Sets the background when the view exists; {@code viewName} names it in the log otherwise. */
    public static void setBackground(View view, Drawable background, String viewName) {
        if (view == null) {
            LogUtil.debug("ViewUtil", "no view " + viewName);
            return;
        }
        view.setBackground(background);
    }

    /** Sets the text when the view exists; {@code viewName} names it in the log otherwise. */
    public static void setText(TextView view, CharSequence text, String viewName) {
        if (view == null) {
            LogUtil.debug("ViewUtil", "no view " + viewName);
            return;
        }
        view.setText(text);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setBackgroundColor(View view, int color, String viewName) {
        if (view == null) {
            LogUtil.debug("ViewUtil", "no view " + viewName);
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setBackgroundResource(View view, int resId, String viewName) {
        if (view == null || resId == 0) {
            LogUtil.debug("ViewUtil", "no view or resource for " + viewName);
            return;
        }
        view.setBackgroundResource(resId);
    }

    public static void applyDrawable(View view, Drawable drawable, String viewName) {
        if (view == null || drawable == null) {
            LogUtil.debug("ViewUtil", "no view or drawable for " + viewName);
            return;
        }
        view.setBackground(drawable);
    }

    public static void applyTextColor(TextView view, int color, String viewName) {
        if (view == null) {
            LogUtil.debug("ViewUtil", "no view " + viewName);
            return;
        }
        view.setTextColor(color);
    }

    public static void setImage(android.widget.ImageView view, Drawable drawable, String viewName) {
        if (view == null || drawable == null) {
            LogUtil.debug("ViewUtil", "no view or drawable for " + viewName);
            return;
        }
        view.setImageDrawable(drawable);
    }

    /** Colours the text with a colour given as text ("#RRGGBB" or "#AARRGGBB"). */
    public static void setThemeTextColor(TextView view, String color, String viewName) {
        if (view == null || color == null || color.isEmpty()) {
            LogUtil.debug("ViewUtil", "no view or colour for " + viewName);
            return;
        }
        view.setTextColor(android.graphics.Color.parseColor(color));
    }

    public static View findView(int id, Activity activity) {
        return activity.findViewById(id);
    }
}
