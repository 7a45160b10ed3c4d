package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in a market; market 1 is Google Play, any other the device's market chooser.
 */
public class MarketJumper {

    public static void jumpToMarket(Context context, String pkg, int market) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (market == 1) {
            intent.setPackage("com.android.vending");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
