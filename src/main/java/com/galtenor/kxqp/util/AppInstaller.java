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
 * screen is opened too (ShortcutPermissionConfig). Also downloads an app to install.
 */
public class AppInstaller {

    /** Set while the channel's customized app is being downloaded. */
    public static boolean customApkDownload;

    /** Downloads the APK at {@code url} into files/download/ and hands it to the system installer. */
    public void download(final Context context, final String url) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final java.io.File apk = new java.io.File(context.getFilesDir(), "download/" + android.net.Uri.parse(url).getLastPathSegment());
                apk.getParentFile().mkdirs();
                try (java.io.InputStream in = new java.net.URL(url).openStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    LogUtil.debug("AppInstaller", "download " + url + ": " + e);
                    customApkDownload = false;
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customApkDownload = false;
                        ApkInstaller.install(context, apk);
                    }
                });
            }
        });
    }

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
