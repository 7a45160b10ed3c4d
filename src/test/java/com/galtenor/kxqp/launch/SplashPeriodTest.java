package com.galtenor.kxqp.launch;

import static com.galtenor.kxqp.launch.LaunchTest.addClone;
import static com.galtenor.kxqp.launch.LaunchTest.next;
import static com.galtenor.kxqp.launch.LaunchTest.start;
import static com.galtenor.kxqp.launch.LaunchTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The splash ad at a clone's start shows once per period (SplashTimeUtil); the start goes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashPeriodTest {

    @Test
    public void secondStartInThePeriodSkipsTheSplashAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        VersionManager.getInstance().init(app);
        addClone(app, "com.example.ad", "Ad", 5);
        MainActivity main = start(app);

        tile(main, 0).performClick();
        assertEquals(SplashActivity.class.getName(), next(app).getComponent().getClassName());
        long shown = app.getSharedPreferences("adSwitcher", 0).getLong("splash_last_time", 0);
        assertTrue(shown > 0);

        // At once again: the same 12-minute slot, so the clone starts without the splash screen.
        tile(main, 0).performClick();
        assertEquals("com.example.ad.Main", next(app).getComponent().getClassName());
        assertEquals(shown, app.getSharedPreferences("adSwitcher", 0).getLong("splash_last_time", 0));
    }
}
