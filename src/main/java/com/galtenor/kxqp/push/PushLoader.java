package com.galtenor.kxqp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.spush.PushMessageManager;
import com.android.spush.PushTypes;
import com.android.spush.bean.PushMessage;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CommonData;

/**
 * Connects the push SDK to the app's push server and shows each message that arrives as a
 * notification. A tap opens a notice or detail message in InfoDetailActivity, any other in the
 * information centre, which handles it as a tap on its list.
 */
public class PushLoader {

    private static final String CHANNEL_ID = "push";

    public static void start(Context context) {
        PushMessageManager.getInstance().start(context, CommonData.PUSH_MESS_URL, new PushMessageManager.MessageReceiver() {
            @Override
            public void onMessageArrived(Context context, PushMessage message) {
                showNotification(context, message);
            }
        });
    }

    /**
     * Whether the message came through a phone maker's push channel. This build bundles none of
     * them: every message comes through the push SDK's own connection.
     */
    public static boolean checkIsManufacturerPush(Context context, int pushId) {
        return false;
    }

    static void showNotification(Context context, PushMessage message) {
        Intent intent = new Intent();
        String type = message.getType();
        if (PushTypes.TYPE_NOTICE.equals(type) || PushTypes.TYPE_DETAIL.equals(type)) {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.ui.InfoDetailActivity"));
            intent.putExtra("message_title", message.getTitle());
            intent.putExtra("message_content", message.getContent());
            intent.putExtra("message_tail", message.getTail());
            intent.putExtra("notification", type);
            intent.putExtra("index", message.getId());
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.ui.InformationCenterActivity"));
            intent.putExtra("push_id", message.getId());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, message.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(message.getId(), notification);
    }
}
