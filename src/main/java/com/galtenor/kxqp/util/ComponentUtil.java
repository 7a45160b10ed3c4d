package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The state of the app's own components (the launcher aliases that change the app's icon).
 */
public class ComponentUtil {

    /** PackageManager's enabled state of the component, -1 when the app has no such component. */
    public static int getComponentState(Context context, String className) {
        try {
            return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), className));
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the server's config turned the icon change off (prefs "swipe_config"). */
    public static boolean isIconChangeDisabled(Context context) {
        return PrefsHelper.getBoolean(context, "swipe_config", "icon_change_disabled", false);
    }
}
