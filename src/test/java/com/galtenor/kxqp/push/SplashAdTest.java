package com.galtenor.kxqp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.umeng.util.UmengUtil;
import com.galtenor.kxqp.util.PermissionPrivacyDialog;
import com.galtenor.kxqp.util.SplashShortcutTimeUtil;
import com.galtenor.kxqp.util.SplashTimeUtil;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The start after consent: analytics set-up; the splash ad's timing rules. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static final long MINUTE = 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences ads = context.getSharedPreferences("adSwitcher", 0);

    @Before
    public void freshSdks() throws Exception {
        Field init = UmengUtil.class.getDeclaredField("mHasInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
        UMConfigure.initKey = null;
        UMConfigure.initChannel = null;
        CrashApi.getInstance().getCustomInfo().clear();
        // The consent dialog is built once per process; each test is a fresh start.
        Field dialog = PermissionPrivacyDialog.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @Test
    public void analyticsStartWithTheChannelAfterConsentOnly() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("kxqp-analytics-key", UMConfigure.preInitKey);
        assertNull(UMConfigure.initKey);
        assertFalse(CrashApi.getInstance().getCustomInfo().containsKey("mCallNativeDefaultHandler"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
        assertEquals("kxqp-analytics-key", UMConfigure.initKey);
        assertEquals("1", UMConfigure.initChannel);
        assertTrue(CrashApi.getInstance().getCustomInfo().getBoolean("mCallNativeDefaultHandler"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashTimeRules() {
        long now = System.currentTimeMillis();
        // Period 0 shows every time, even with no anchor.
        assertTrue(SplashTimeUtil.isSplashReady(context, 0, now, 0));
        // No anchor: never.
        assertFalse(SplashTimeUtil.isSplashReady(context, 10, 0, 0));

        // Anchor 25 minutes ago, period 10: last shown 13 minutes ago (slot 10-20) -> the 20-minute
        // boundary has passed, ready, and the anchor moves to it.
        ads.edit().putLong("splash_start_time", now - 25 * MINUTE).putInt("splash_last_period", 0).commit();
        assertTrue(SplashTimeUtil.isSplashReady(context, 10, now - 13 * MINUTE, 0));
        assertEquals(now - 5 * MINUTE, ads.getLong("splash_start_time", 0));
        assertEquals(10, ads.getInt("splash_last_period", 0));

        // Last shown 3 minutes ago, in the current slot -> not ready.
        ads.edit().putLong("splash_start_time", now - 25 * MINUTE).commit();
        assertFalse(SplashTimeUtil.isSplashReady(context, 10, now - 3 * MINUTE, 0));

        // The slot has passed but the protected minutes have not.
        ads.edit().putLong("splash_start_time", now - 25 * MINUTE).commit();
        assertFalse(SplashTimeUtil.isSplashReady(context, 10, now - 13 * MINUTE, 20));

        // The period saved by the previous call applies; the new one is saved for the next.
        ads.edit().putLong("splash_start_time", now - 25 * MINUTE).commit();
        assertTrue(SplashTimeUtil.isSplashReady(context, 60, now - 13 * MINUTE, 0));
        assertEquals(60, ads.getInt("splash_last_period", 0));
        ads.edit().putLong("splash_start_time", now - 25 * MINUTE).commit();
        assertFalse(SplashTimeUtil.isSplashReady(context, 60, now - 13 * MINUTE, 0));

        // The clock went back before the anchor: the anchor moves back by whole periods, ready.
        ads.edit().putLong("splash_start_time", now + 25 * MINUTE).putInt("splash_last_period", 10).commit();
        assertTrue(SplashTimeUtil.isSplashReady(context, 10, now + 30 * MINUTE, 0));
        assertEquals(now - 5 * MINUTE, ads.getLong("splash_start_time", 0));

        // The anchor is recorded once.
        SplashTimeUtil.recordSplashStart(context, 10);
        assertTrue(ads.getLong("splash_start_time", 0) >= now);
        ads.edit().putLong("splash_start_time", 5).commit();
        SplashTimeUtil.recordSplashStart(context, 10);
        assertEquals(5, ads.getLong("splash_start_time", 0));
    }

    @Test
    public void shortcutTimeRules() {
        long now = System.currentTimeMillis();
        assertTrue(SplashShortcutTimeUtil.isShortcutReady(context, 0, now, 0));
        assertFalse(SplashShortcutTimeUtil.isShortcutReady(context, 10, 0, 0));

        ads.edit().putLong("splash_start_time_shortcut", now - 25 * MINUTE).commit();
        // Last shown at minute 12 of the anchor: ready once the 20-minute boundary has passed.
        assertTrue(SplashShortcutTimeUtil.isShortcutReady(context, 10, now - 13 * MINUTE, 0));
        // Last shown at minute 22: the next boundary (30) is still ahead.
        assertFalse(SplashShortcutTimeUtil.isShortcutReady(context, 10, now - 3 * MINUTE, 0));
        // Within the protected minutes of the last show, on either side.
        assertFalse(SplashShortcutTimeUtil.isShortcutReady(context, 10, now - 13 * MINUTE, 15));
        // Last show later than now (clock went back) and now before that slot's start: ready.
        assertTrue(SplashShortcutTimeUtil.isShortcutReady(context, 10, now + 20 * MINUTE, 0));
        // Last show before the anchor: counted backwards from it.
        ads.edit().putLong("splash_start_time_shortcut", now + 25 * MINUTE).commit();
        assertTrue(SplashShortcutTimeUtil.isShortcutReady(context, 10, now - 10 * MINUTE, 0));

        SplashShortcutTimeUtil.recordShortcutStart(context, 10);
        assertTrue(ads.getLong("splash_start_time_shortcut", 0) >= now);
        ads.edit().putLong("splash_start_time_shortcut", 5).commit();
        SplashShortcutTimeUtil.recordShortcutStart(context, 10);
        assertEquals(5, ads.getLong("splash_start_time_shortcut", 0));
    }
}
