package com.galtenor.kxqp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * The download service. With action &lt;pkg&gt;.action.dcomp it downloads the file that the intent
 * names (DynamicJarUtils.downloadAndInstall); started without it, as the main screen does, it asks
 * the server for newer components and downloads them.
 */
public class CKService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (getPackageName() + ".action.dcomp").equals(intent.getAction())) {
            DynamicJarUtils.downloadAndInstall(this, intent);
        } else {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    DynamicJarUtils.startDownloads(CKService.this,
                            DynamicJarUtils.queryUpdateInfo(CKService.this, 10000, 10000, 0));
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
