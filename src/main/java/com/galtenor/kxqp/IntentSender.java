package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Hands intents to the app's background service (SmtServService), or broadcasts those that name
 * no component inside this package.
 */
public class IntentSender {

    public static void send(Context context, Intent intent) {
        try {
            if (intent.getComponent() != null) {
                context.startService(intent);
            } else {
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Has SmtServService add the packages to the clone space; it answers with action.addList.done. */
    public static void sendApps(Context context, ArrayList<String> pkgs) {
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + SmtServService.ACTION_ADD_LIST);
        intent.putStringArrayListExtra("pkgs", pkgs);
        send(context, intent);
    }
}
