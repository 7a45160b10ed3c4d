/*
 * Decides whether a shortcut-launch splash may show, using an anchor time kept in the "adSwitcher"
 * preferences. recordShortcutStart writes that anchor once, guarded by a flag, and isShortcutReady
 * returns false until it exists unless the period is zero. Time is split into windows of
 * splashLastPeriod minutes counted from the anchor; a splash is allowed when the current time lies
 * in a different window from lastTime and more than splashPriTime minutes from it.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 快捷方式开屏的展示时机计算
 */
public class SplashShortcutTimeUtil {

    /**
     * The flag makes the anchor write-once: later calls leave both the flag and the start time
     * unchanged, and nothing in this class clears them.
     */
    public static void recordShortcutStart(Context context, int period) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        boolean isPriMinuteUsedShortcutSplash = sharedPreferences.getBoolean("is_pri_minute_used_shortcut", false);
        if (!isPriMinuteUsedShortcutSplash) {
            sharedPreferences.edit()
                    .putBoolean("is_pri_minute_used_shortcut", true)
                    .putLong("splash_start_time_shortcut", System.currentTimeMillis())
                    .apply();
        }
    }

    public static boolean isShortcutReady(Context context, int splashLastPeriod, long lastTime, int splashPriTime) {
        // A zero period means show every time, and returning here also keeps the window divisions
        // below from dividing by zero.
        if (splashLastPeriod == 0) {
            return true;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        long splashStartTime = sharedPreferences.getLong("splash_start_time_shortcut", 0);
        Log.d(TAG, "splashLastPeriod = " + splashLastPeriod);
        long curTime = System.currentTimeMillis();
        Log.v(TAG, "splashStartTime = " + splashStartTime + ", lastTime = " + lastTime + ", cur = " + curTime + ", start last diff >>>>" + (Math.abs(lastTime - splashStartTime) / (60 * 1000)));

        double periodTime;
        try {
            if (curTime > splashStartTime) {
                periodTime = 1.0 * (curTime - splashStartTime) / (splashLastPeriod * 60 * 1000);
                Math.floor(periodTime);
            } else {
                periodTime = 1.0 * (splashStartTime - curTime) / (splashLastPeriod * 60 * 1000);
                Math.ceil(periodTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a recorded anchor the splash is never ready.
        if (splashStartTime > 0) {
            if (lastTime > splashStartTime) {
                // periodTime is how many windows lastTime lies after the anchor, as a fraction.
                periodTime = 1.0 * (lastTime - splashStartTime) / (splashLastPeriod * 60 * 1000);
                Log.d(TAG, "periodTime > = " + periodTime);
                // Too close to the last show in either direction blocks the splash, whatever the
                // windows say.
                if (Math.abs(curTime - lastTime) <= splashPriTime * 60 * 1000) {
                    return false;
                }
                if (curTime - lastTime > 0) {
                    // Ceil gives the end of lastTime's window: period 10, lastTime 25 min after
                    // the anchor gives 2.5, ceil 3, so the current time must pass anchor plus 30
                    // min.
                    double ceil = Math.ceil(periodTime);
                    Log.d(TAG, "ceil >= " + ceil);
                    if (curTime > splashStartTime + 60 * ceil * 1000 * splashLastPeriod) {
                        Log.d(TAG, "lastTime右边最近的区间 > 区间" + ceil);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Current time is before lastTime, so floor gives the start of lastTime's
                    // window: lastTime at anchor plus 25 min allows showing only before anchor
                    // plus 20 min.
                    double floor = Math.floor(periodTime);
                    Log.d(TAG, "floor = " + floor);
                    if (curTime < splashStartTime + 60 * floor * 1000 * splashLastPeriod) {
                        Log.d(TAG, "lastTime左边最近的区间 > 区间" + floor);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // lastTime is at or before the anchor, so periodTime counts windows backwards from
                // it.
                periodTime = 1.0 * (splashStartTime - lastTime) / (splashLastPeriod * 60 * 1000);
                Log.d(TAG, "periodTime < = " + periodTime);
                if (Math.abs(curTime - lastTime) <= splashPriTime * 60 * 1000) {
                    return false;
                }
                double floor = Math.floor(periodTime);
                Log.d(TAG, "floor = " + floor);
                // Period 10 and lastTime 25 min before the anchor give floor 2: ready after anchor
                // minus 20 min; otherwise ceil 3 allows only times before anchor minus 30 min.
                if (curTime > splashStartTime - 60 * floor * 1000 * splashLastPeriod) {
                    Log.d(TAG, "lastTime 右边最近的区间 < 区间" + floor);
                    return true;
                } else {
                    double ceil = Math.ceil(periodTime);
                    if (curTime < splashStartTime - 60 * ceil * 1000 * splashLastPeriod) {
                        Log.d(TAG, "lastTime 左边最近的区间 < 区间" + ceil);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    private static final String TAG = "SplashShortcutTimeUtil";


}
