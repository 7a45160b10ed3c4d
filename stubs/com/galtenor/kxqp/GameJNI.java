package com.galtenor.kxqp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtenor.kxqp.swipe.SwipeConfig;

/**
 * Stand-in for the engine's native bridge. {@code a()} hands out the engine handle; {@code b()}
 * says whether the phone is on Wi-Fi.
 */
public class GameJNI {

    public static Object a() {
        return PlatSdk.getInstance();
    }

    /** Whether the phone is on Wi-Fi (the data move's check). */
    public static boolean b() {
        ConnectivityManager cm = (ConnectivityManager) SwipeConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
