package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.bean.PermissionInfo;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.minify.callback.OperationListener;

/**
 * Installs a clone on the home screen: a shortcut whose intent names the clone (package and uid)
 * and opens ShortCutActivity. On the launchers that need a permission for that, their settings
 * screen is opened too (ShortcutPermissionConfig).
 */
public class AppInstaller {

    public void install(GaltenorAppInfo appInfo, Context context, OperationListener listener) {
        Intent intent = new Intent(context, ShortCutActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("packageName", appInfo.getAppPackageName());
        intent.putExtra("uid", appInfo.getUid());
        intent.putExtra("gameType", Integer.parseInt(appInfo.getGameType()));
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, appInfo.getAppPackageName() + "_" + appInfo.getUid())
                .setShortLabel(appInfo.getAppName())
                .setIcon(Icon.createWithBitmap(StoreUtil.getAppIcon(appInfo, context)))
                .setIntent(intent)
                .build();
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        boolean requested = manager != null && manager.isRequestPinShortcutSupported()
                && manager.requestPinShortcut(shortcut, null);
        if (requested && ShortcutPermissionConfig.getDeviceType() == 1) {
            String product = (DeviceInfo.getBrand() + "_" + DeviceInfo.getModel()).trim().toLowerCase().replace(" ", "");
            PermissionInfo permission = ShortcutPermissionConfig.getPermissionConfig(product);
            if (permission != null && !TextUtils.isEmpty(permission.getPackageName())
                    && ShortcutPermissionConfig.isActivityExist(context, permission.getPackageName(), permission.getActivityName())) {
                context.startActivity(new Intent().setClassName(permission.getPackageName(), permission.getActivityName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        listener.onPhaseOne(requested ? 2 : -1);
    }
}
