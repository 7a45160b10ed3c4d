package com.galtenor.kxqp.ui;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.AppLaunchDispatcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.minify.callback.OperationListener;

/**
 * Launches or deletes a clone dropped on the roof.
 */
public class AppOperator {

    public void launch(GaltenorAppInfo appInfo, Context context, OperationListener listener) {
        new AppLaunchDispatcher(context).startApp(appInfo, false);
        listener.onPhaseThree(2);
    }

    /** Takes the clone out of the engine's space and out of the app lists. */
    public void delete(GaltenorAppInfo appInfo, Context context, OperationListener listener) {
        PlatSdk.getInstance().stopApp(context, appInfo.getAppPackageName(), appInfo.getUid());
        PlatSdk.uninstallApp(context, appInfo.getAppPackageName(), appInfo.getUid());
        VersionManager.getInstance().removeGame(appInfo.getGameId(), appInfo.getAppPackageName());
        listener.onPhaseTwo(2);
    }
}
