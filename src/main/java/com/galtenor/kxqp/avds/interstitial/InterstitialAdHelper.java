package com.galtenor.kxqp.avds.interstitial;

import android.content.Context;

/**
 * The interstitial ad before a launch. The ad SDK is a stand-in that loads no ad, so none is ever
 * ready.
 */
public class InterstitialAdHelper {

    public static boolean isReady(Context context) {
        return false;
    }
}
