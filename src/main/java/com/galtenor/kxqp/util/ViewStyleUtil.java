package com.galtenor.kxqp.util;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Swaps the icons of a title-bar button.
 */
public class ViewStyleUtil {

    /** The button {@code layout} shows {@code to} instead of {@code from}. */
    public static void switchIcon(ImageView from, ImageView to, FrameLayout layout) {
        if (from == null || to == null || layout == null) {
            return;
        }
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
    }
}
