package com.galtenor.kxqp.util;

import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    /** Lets the window draw into the display cutout's short edges. */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);
    }
}
