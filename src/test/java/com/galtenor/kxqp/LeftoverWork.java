package com.galtenor.kxqp;

import android.os.Environment;

import com.galtenor.kxqp.util.ThreadUtil;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Before each test sets up its application, lets the background work that an earlier test started
 * through ThreadUtil end, then drops what that work posted to the main looper after the test had
 * ended (such as the feed's rows for the earlier test's main screen), so none of it runs in this test.
 * Each test and the start command (RunApp) then run with the shared storage mounted, as a phone has.
 */
public class LeftoverWork implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowPausedLooper.resetLoopers(); // makes the main looper before ThreadUtil's first use
        try {
            ((ExecutorService) field("SERIAL")).submit(() -> { }).get(5, TimeUnit.SECONDS);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field("POOL");
            for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowPausedLooper.resetLoopers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Object field(String name) throws Exception {
        Field f = ThreadUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
