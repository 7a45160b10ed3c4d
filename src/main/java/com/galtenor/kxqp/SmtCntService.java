package com.galtenor.kxqp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.main.R;

/**
 * The service that keeps the app running in the foreground with its notification while the
 * settings' notification switch is on ({@code <pkg>.aciont.stop.foreground.notification}, extra
 * "open"); with the switch off it leaves the foreground and the notification goes.
 */
public class SmtCntService extends Service {

    static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL = "foreground";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean open = PrefsHelper.getBoolean(this, "vmUpdate", "notification_status", true);
        if (intent != null && (getPackageName() + ".aciont.stop.foreground.notification").equals(intent.getAction())) {
            open = intent.getBooleanExtra("open", open);
        }
        if (open) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.foreground_running)).build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(true);
        }
        return START_NOT_STICKY;
    }
}
