package com.galtenor.kxqp.splash;

import android.app.Activity;

import com.ads.splash.SplashAd;

/**
 * The splash ad shown before a type-5 app starts: when the ad is done, the waiting launch goes on.
 */
public class SplashAdManager {

    public interface SplashAdCallback {
        void onFinish();
    }

    private static final SplashAdManager INSTANCE = new SplashAdManager();
    private SplashAdCallback callback;

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(SplashAdCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad on the splash screen; once it is done the screen closes and the launch goes on. */
    public void show(final Activity activity) {
        SplashAd.show(activity, new SplashAd.Listener() {
            @Override
            public void onAdDismissed() {
                activity.finish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
