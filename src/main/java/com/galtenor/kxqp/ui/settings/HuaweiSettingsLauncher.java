package com.galtenor.kxqp.ui.settings;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.ui.HowHandleActivity;

/**
 * The Huawei help entry's two links: this app's notification settings, and the guide that shows
 * how to set them per phone model.
 */
public class HuaweiSettingsLauncher {

    public static void openSettings(Context context) {
        AppLauncher.openSettings(context, context.getPackageName());
    }

    public static void showGuide(Context context) {
        Intent intent = new Intent(context, HowHandleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
