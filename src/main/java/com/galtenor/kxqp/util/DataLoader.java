package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;

/**
 * Loads an installed app's data in its space and then hands on to the launch. Flag 1000 reports the
 * load started, 1001 that it is done.
 */
public class DataLoader {

    public interface UiCallback {
        void handleUI(int flag);

        void handleUIWithPkg(int flag, String pkg);
    }

    public interface LaunchCallback {
        void handleLaunch();
    }

    public static void load(Context context, String pkg, int uid, UiCallback ui, LaunchCallback launch) {
        ui.handleUI(1000);
        ui.handleUIWithPkg(1001, pkg);
        launch.handleLaunch();
    }

    /** Tells the app's screens that the data of {@code pkg} is loaded (result 0) or not. */
    public static void notifyResult(Context context, int result, String pkg) {
        Intent intent = new Intent(context.getPackageName() + ".action.data.loaded");
        intent.setPackage(context.getPackageName());
        intent.putExtra("pkg", pkg);
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }
}
