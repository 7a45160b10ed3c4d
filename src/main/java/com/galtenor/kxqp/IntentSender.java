package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Hands intents to the app's background services (SmtServService, the download service CKService
 * by its action), or broadcasts those that no service takes.
 */
public class IntentSender {

    public static void send(Context context, Intent intent) {
        try {
            if (intent.getComponent() != null || context.getPackageManager().resolveService(intent, 0) != null) {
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
