package com.ads.splash;

import android.app.Activity;

/**
 * Stand-in for the splash-ad SDK (an ad service, not rebuilt here): it has no ad to show and
 * reports the splash done at once.
 */
public class SplashAd {

    public interface Listener {
        void onAdDismissed();
    }

    public static void show(Activity activity, Listener listener) {
        listener.onAdDismissed();
    }
}
