/*
 * Decides whether the regular splash may show, measuring windows from an anchor time in the
 * "adSwitcher" preferences. recordSplashStart writes that anchor once. isSplashReady also saves
 * the latest period under "splash_last_period" and may move the anchor so that later calls measure
 * from a nearer window boundary.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 开屏展示时机计算
 */
public class SplashTimeUtil {

    public static void recordSplashStart(Context context, int period) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);

        boolean isPriMinuteUsed = sharedPreferences.getBoolean("is_pri_minute_used", false);
        if (!isPriMinuteUsed) {
            sharedPreferences.edit()
                    .putBoolean("is_pri_minute_used", true)
                    .putLong("splash_start_time", System.currentTimeMillis()).apply();
        }
    }

    public static boolean isSplashReady(Context context, int newPeriod, long lastTime, int priMinute) {
        // Zero means show every time, which also keeps the period divisions below from dividing by
        // zero.
        if (newPeriod == 0) {
            Log.d(TAG, "isReady: every time show splash");
            return true;
        }
        boolean isReady = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        long splashStartTime = sharedPreferences.getLong("splash_start_time", 0);
        // The previously stored period drives this call's window math while the new one is saved
        // for the next call, so a changed period takes effect one call later; on the first call
        // the new period is used directly.
        int lastPeriod = sharedPreferences.getInt("splash_last_period", 0);
        if (lastPeriod != newPeriod) {
            sharedPreferences.edit().putInt("splash_last_period", newPeriod).apply();
        }
        if (lastPeriod == 0) {
            lastPeriod = newPeriod;
        }
        //服务器没下发该配置而且之前没曾配有开屏策略 取12分钟作为默认值
        if (lastPeriod == 0) {
            lastPeriod = 12;
        }
        long curTime = System.currentTimeMillis();
        Log.v(TAG, "cur minus start>>>>" + ((curTime - splashStartTime) / (60 * 1000)));

        Log.d(TAG, "isReady: " + curTime + ", " + lastTime + ", " + splashStartTime +", "+60*1000);

        // Without an anchor isReady stays false.
        if (splashStartTime > 0) {
            if (lastTime < splashStartTime) {
                // lastTime predates the anchor: ready once the anchor is reached and priMinute
                // minutes have passed since lastTime.
                boolean timeResult = curTime >= splashStartTime && (curTime - lastTime >= priMinute * 60 * 1000);
                if (curTime < lastTime && (lastTime - curTime >= priMinute * 60 * 1000)) {

                    // Moves the anchor back by whole periods to the last boundary before now:
                    // period 10 and now 25 min before the anchor give 25/10 + 1 = 3, so the anchor
                    // moves 30 min back.
                    splashStartTime = splashStartTime - ((splashStartTime - curTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
                    sharedPreferences.edit().putLong("splash_start_time", splashStartTime).apply();
                    timeResult = true;

                }
                isReady = timeResult;
            } else {
                // Current time is at least priMinute minutes before lastTime, which only happens
                // if the clock went backwards; the splash is allowed and the anchor is pulled
                // behind now if needed.
                if (curTime < lastTime && (lastTime - curTime >= priMinute * 60 * 1000)) {
                    if (curTime >= splashStartTime) {
                        isReady = true;
                    } else {
                        splashStartTime = splashStartTime - ((splashStartTime - curTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
                        sharedPreferences.edit().putLong("splash_start_time", splashStartTime).apply();
                        isReady = true;
                    }
                } else {
                    // nearest is the first boundary strictly after lastTime: period 10 and
                    // lastTime 25 min after the anchor give 25/10 + 1 = 3, so 30 min after the
                    // anchor; it is saved as the new anchor.
                    long nearest = splashStartTime + ((lastTime - splashStartTime) / (lastPeriod * 60 * 1000) + 1) * lastPeriod * 60 * 1000;
                    Log.v(TAG, "nearest minus last>>>>" + ((nearest - lastTime) / (60 * 1000)));

                    sharedPreferences.edit()
                            .putLong("splash_start_time", nearest).apply();
                    isReady = curTime > nearest && (curTime - lastTime >= priMinute * 60 * 1000);

                }
            }
        }
        return isReady;
    }

    private static final String TAG = "SplashTimeUtil";
}
