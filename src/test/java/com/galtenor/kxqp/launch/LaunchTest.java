package com.galtenor.kxqp.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.AppInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.AppLaunchDispatcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        app = freshStart();
    }

    /** A new start with consent given and the import offered already: no InitialData of an earlier test. */
    static Application freshStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        VersionManager.getInstance().init(app);
        return app;
    }

    public static void install(Application app, String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.sourceDir = app.getPackageCodePath();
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

    @Test
    public void launchPathsByType() {
        addClone(app, "com.example.type2", "Two", 2);
        addClone(app, "com.example.type3", "Three", 3);
        addClone(app, "com.example.type5", "Five", 5);
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putInt(CommonData.USER_SUPER_VIP, CommonData.SUPER_VIP_TYPE).commit();
        MainActivity main = start(app);
        PlatSdk engine = PlatSdk.getInstance();

        // Type 2 with its APK on the device: the engine starts it.
        tile(main, 0).performClick();
        assertEquals("com.example.type2.Main", next(app).getComponent().getClassName());
        assertTrue(engine.isAppRunning(app, "com.example.type2", 0));

        // Type 5 for a super VIP: no splash ad, the engine starts it.
        assertEquals("Five", ((TextView) tile(main, 1).findViewById(R.id.tile_name)).getText().toString());
        tile(main, 1).performClick();
        assertEquals("com.example.type5.Main", next(app).getComponent().getClassName());
        assertTrue(engine.isAppRunning(app, "com.example.type5", 0));

        // Type 3 (not on the grid): the installed app itself starts, outside the engine.
        GaltenorAppInfo three = InitialData.getInstance(app).getGaltenorAppInfo(3, 0, "com.example.type3");
        new AppLaunchDispatcher(main).startApp(three, false);
        assertEquals("com.example.type3.Main", next(app).getComponent().getClassName());
        assertFalse(engine.isAppRunning(app, "com.example.type3", 0));
    }

    @Test
    public void typeFiveGoesThroughTheSplashAd() {
        addClone(app, "com.example.ad", "Ad", 5);
        MainActivity main = start(app);
        tile(main, 0).performClick();
        Intent splash = next(app);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("com.example.ad", splash.getStringExtra("gamelib"));
        assertEquals(2, splash.getIntExtra("position", 0));
        assertFalse(splash.hasExtra("interstitial_position"));
        assertFalse(PlatSdk.getInstance().isAppRunning(app, "com.example.ad", 0));

        SplashActivity ad = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertTrue(ad.isFinishing());
        assertEquals("com.example.ad.Main", next(app).getComponent().getClassName());
        assertTrue(PlatSdk.getInstance().isAppRunning(app, "com.example.ad", 0));
    }

    @Test
    public void googleServicesAreAskedForBeforeTheStart() {
        addClone(app, "com.example.gms", "Gms", 1);
        android.os.Bundle meta = new android.os.Bundle();
        meta.putInt("com.google.android.gms.version", 1);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.gms").applicationInfo.metaData = meta;
        install(app, "com.google.android.gms", "Services");
        app.getSharedPreferences("settings", 0).edit().putBoolean("speed_mode_on", true).commit();
        MainActivity main = start(app);

        tile(main, 0).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PlatSdk.getInstance().isAppRunning(app, "com.example.gms", 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_noToast)).setChecked(true);
        dialog.findViewById(R.id.tv_right).performClick();
        assertEquals("com.example.gms.Main", next(app).getComponent().getClassName());
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("com.example.gms_never_remind", false));

        // Not asked again for that app.
        ShadowDialog.reset();
        tile(main, 0).performClick();
        next(app);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
