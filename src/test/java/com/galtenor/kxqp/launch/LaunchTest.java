package com.galtenor.kxqp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Launching a clone from the grid, by app type. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        VersionManager.getInstance().init(app);
    }

    static void install(Application app, String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** An installed app, added to the clone space as the add screen adds it, of the given type. */
    static void addClone(Application app, String pkg, String label, int type) {
        install(app, pkg, label);
        VersionManager vm = VersionManager.getInstance();
        AppInfo info = new AppInfo("" + Math.abs(pkg.hashCode() % 10000), "1.0", "0", label, pkg, 1, 1, 0, 1);
        info.versionCode = "1";
        info.iconPath = vm.getIconPath(info);
        info.savePath = app.getPackageCodePath();
        vm.addGame(info, false);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("gtype", String.valueOf(type));
        vm.updateGameInfo(info.gameId, pkg, attrs, vm.getGameListFile(false), true);
    }

    static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** The next activity the app starts, waiting for the launch's worker threads. */
    static Intent next(Application app) {
        Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The app's start: the launcher, then the main screen with its grid. */
    static MainActivity start(Application app) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static View tile(Activity main, int position) {
        GridView grid = main.findViewById(R.id.app_grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void tapStartsTheCloneWithTheAnimationAndKeepsItsPlayTime() {
        addClone(app, "com.example.type1", "Game", 1);
        VersionManager.getInstance().updateGameStatus("com.example.type1", -1, 30, false);
        MainActivity main = start(app);
        tile(main, 0).performClick();
        assertEquals("com.example.type1.Main", next(app).getComponent().getClassName());
        await(() -> main.getWindow().getDecorView().findViewWithTag("LaunchWindow") != null);
        await(() -> "com.example.type1".equals(app.getSharedPreferences("playTime", 0).getString("pkgs", "")));
        assertTrue(app.getSharedPreferences("playTime", 0).getLong("com.example.type1", 0) > 0);
    }
}
