/*
 * Reports whether the inherited resource suffix is exactly "_blue".
 */
package com.galtenor.kxqp.util;

import android.text.TextUtils;

import com.galtenor.kxqp.util.resource.ResourceSuffixBase;

public class BlueThemeUtil extends ResourceSuffixBase {
    public static boolean isBlueTheme() {
        if (TextUtils.equals(getSuffix(), "_blue")) {
            return true;
        }
        return false;
    }
}
