package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ads.splash.SplashAd;
import com.galtenor.kxqp.util.SplashShortcutTimeUtil;
import com.galtenor.kxqp.util.SplashTimeUtil;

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

    /**
     * Whether a splash ad may show now: by SplashTimeUtil, or SplashShortcutTimeUtil for a start
     * from a home-screen shortcut, with the ad settings (prefs adSwitcher): the period (12 minutes
     * unless set), the protected minutes and when the ad last showed. A yes is kept as the last time.
     */
    public static boolean isAdTime(Context context, boolean shortcut) {
        String suffix = shortcut ? "_shortcut" : "";
        SharedPreferences ads = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int period = ads.getInt("splash_period" + suffix, 12);
        int priMinute = ads.getInt("splash_pri_minute" + suffix, 0);
        long lastTime = ads.getLong("splash_last_time" + suffix, 0);
        boolean ready;
        if (shortcut) {
            SplashShortcutTimeUtil.recordShortcutStart(context, period);
            ready = SplashShortcutTimeUtil.isShortcutReady(context, period, lastTime, priMinute);
        } else {
            SplashTimeUtil.recordSplashStart(context, period);
            ready = SplashTimeUtil.isSplashReady(context, period, lastTime, priMinute);
        }
        if (ready) {
            ads.edit().putLong("splash_last_time" + suffix, System.currentTimeMillis()).apply();
        }
        return ready;
    }
}
