package com.galtenor.kxqp.ui;

import android.content.Context;

import com.galtenor.kxqp.util.DisplayUtil;

public class UiUtil {

    /** A dialog on a wide screen takes 80% of the shorter side. */
    public static int getDialogWidth(Context context) {
        android.graphics.Point size = DisplayUtil.getScreenSize(context);
        return Math.min(size.x, size.y) * 4 / 5;
    }
}
