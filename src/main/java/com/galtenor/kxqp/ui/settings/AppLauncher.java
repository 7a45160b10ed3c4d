package com.galtenor.kxqp.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galtenor.kxqp.util.IntentUtil;

/**
 * Opens the system's notification settings of a package, or its details page where the system
 * has no notification page.
 */
public class AppLauncher {

    public static void openSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                context.startActivity(IntentUtil.getAppSettingsIntent(packageName));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
