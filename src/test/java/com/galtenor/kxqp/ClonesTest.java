package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.platforms.AddPrivGameActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The clone space: the grid, the add screen, the first-run import, the VIP tiles, the special-app tip. */
@RunWith(RobolectricTestRunner.class)
public class ClonesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        AddPrivGameActivity.recentAddedPkgs.clear();
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true).commit();
    }

    private void install(String pkg, String label) {
        // Installed apps have their APK on the device; a clone starts from it.
        com.galtenor.kxqp.launch.LaunchTest.install(app, pkg, label);
    }

    private static void await(BooleanSupplier done) {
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

    /** The app's start: the launcher hands on to the main screen. */
    private ActivityController<MainActivity> start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The permission requests of the main screen are the start's, not the grid's.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** The next service started with this action, or null. */
    private Intent startedService(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ((app.getPackageName() + action).equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.app_grid);
    }

    private static List<String> tileNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tile_name)).getText().toString());
        }
        return names;
    }

    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void guideShown() {
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("guide_add_shown", true).commit();
    }

    private List<String> configPackages(int uid) {
        List<String> pkgs = new ArrayList<>();
        for (GaltenorAppInfo a : InitialData.getInstance(app).getMDownloadedAppList(1, uid)) {
            pkgs.add(a.getAppPackageName() + "@" + a.getUid());
        }
        return pkgs;
    }

    @Test
    public void emptyGridShowsAddAndPrivateTiles() {
        guideShown();
        MainActivity main = start().get();
        assertEquals(Arrays.asList(app.getString(R.string.add_app), app.getString(R.string.priv_space)), tileNames(grid(main)));
    }

    @Test
    public void addTileAddsAnInstalledApp() {
        guideShown();
        install("com.example.notes", "Notes");
        install("com.android.vending", "Store");
        MainActivity main = start().get();
        tile(grid(main), 0).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPrivGameActivity.class.getName(), add.getComponent().getClassName());

        AddPrivGameActivity screen = Robolectric.buildActivity(AddPrivGameActivity.class, add).setup().get();
        ListView list = screen.findViewById(R.id.add_game_lv);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The black-listed store is not offered.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.add_game_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Notes"), rows);

        list.getAdapter().getView(0, null, list).findViewById(R.id.game_item_ll).performClick();
        await(() -> app.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(app.getFilesDir(), "game_res/3rd/icon/com.example.notes.png").exists());
        assertTrue(PlatSdk.isInstalled(app, "com.example.notes", 0));
        boolean announced = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            announced |= (app.getPackageName() + "add_game").equals(b.getAction()) && "com.example.notes".equals(b.getStringExtra("pkg"));
        }
        assertTrue(announced);
        assertEquals(Arrays.asList("Notes", app.getString(R.string.add_app), app.getString(R.string.priv_space)), tileNames(grid(main)));

        // Once added, the app is no longer offered.
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void firstStartImportsTheTickedApps() {
        install("com.tencent.mm", "WeChat");
        install("com.whatsapp", "WhatsApp");
        install("com.sina.weibo", "Weibo");
        MainActivity main = start().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        RecyclerView recycler = guide.findViewById(R.id.recycler_guide_add);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        List<Boolean> ticked = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ticked.add(((CheckBox) recycler.getChildAt(i).findViewById(R.id.item_checkbox)).isChecked());
        }
        // Supported apps in order; the first three are ticked where recommended.
        assertEquals(Arrays.asList(true, false, true), ticked);

        guide.findViewById(R.id.guide_add_import).performClick();
        Intent[] sent = new Intent[1];
        await(() -> (sent[0] = startedService(".action.addList")) != null);
        Robolectric.buildService(SmtServService.class, sent[0]).create().startCommand(0, 1);
        await(() -> tileNames(grid(main)).size() == 4);
        assertEquals(Arrays.asList("WeChat", "WhatsApp"), tileNames(grid(main)).subList(0, 2));
    }

    @Test
    public void storedBlackListWithAnEmptyEntryBlocksOnlyItsPackages() {
        guideShown();
        install("com.example.notes", "Notes");
        install("com.android.vending", "Store");
        app.getSharedPreferences("appsConfig", 0).edit().putString("black_list", "com.android.vending;;com.example.other").commit();
        MainActivity main = start().get();
        tile(grid(main), 0).performClick();
        AddPrivGameActivity screen = Robolectric.buildActivity(AddPrivGameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.add_game_lv);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Notes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.add_game_tv)).getText().toString());
    }

    @Test
    public void skipImportsNothing() {
        install("com.tencent.mm", "WeChat");
        MainActivity main = start().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_add_jump).performClick();
        assertNull(startedService(".action.addList"));
        assertEquals(2, grid(main).getAdapter().getCount());
        // Not offered again on the next start.
        ShadowDialog.reset();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpaidUserIsRefusedByTheLimitAndPrivateTiles() {
        guideShown();
        app.getSharedPreferences("swipe_config", 0).edit().putInt("free_app_limit", 0).commit();
        MainActivity main = start().get();
        tile(grid(main), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog deny = ShadowDialog.getLatestDialog();
        assertTrue(deny.isShowing());
        assertTrue(hasText(deny.getWindow().getDecorView(), app.getString(R.string.toast_deny_add2)));
        assertNull(shadowOf(main).getNextStartedActivity());

        tile(grid(main), 1).performClick();
        assertEquals(NewPayVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidUserOpensThePrivateSpaceThroughTheLock() {
        guideShown();
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR).commit();
        MainActivity main = start().get();
        tile(grid(main), 1).performClick();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals("show_lock_app", lock.getAction());
        assertEquals("com.galtenor.kxqp.ui.PrivActivity", lock.getStringExtra("targetActivity"));
    }

    @Test
    public void specialAppTipOfTheServersConfigShowsAndNeverRemindIsKept() throws Exception {
        guideShown();
        install("com.example.game", "Game");
        VersionManager vm = VersionManager.getInstance();
        vm.init(app);
        vm.addGame(appInfo("com.example.game", "Game"), false);
        File config = File.createTempFile("config", ".json");
        java.nio.file.Files.write(config.toPath(), ("{\"pay_sum_style\":true,\"start_app_config\":{\"data\":["
                + "{\"pkg\":\"com.example.other\",\"tip\":{\"tip_id\":3,\"tip_type\":1,\"tip_action\":1,\"tip_title\":\"Other\"}},"
                + "{\"pkg\":\"com.example.game\",\"tip\":{\"tip_id\":7,\"tip_type\":1,\"tip_action\":1,"
                + "\"tip_title\":\"Heads up\",\"tip_content\":\"Log in again\"}}]}}").getBytes());
        System.setProperty("kxqp.config", config.getPath());
        MainActivity main;
        try {
            main = start().get();
            await(() -> app.getSharedPreferences("swipe_config", 0).contains("start_app_config"));
        } finally {
            System.clearProperty("kxqp.config");
        }
        assertTrue(app.getSharedPreferences("swipe_config", 0).getBoolean("pay_sum_style", false));

        tile(grid(main), 0).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("Heads up", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) tip.findViewById(R.id.cb_noToast)).setChecked(true);
        tip.findViewById(R.id.tv_left).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("com.example.game.Main", started[0].getComponent().getClassName());
        assertTrue(PlatSdk.getInstance().isAppRunning(app, "com.example.game", 0));

        ShadowDialog.reset();
        tile(grid(main), 0).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        await(() -> shadowOf(main).getNextStartedActivity() != null);
    }

    private AppInfo appInfo(String pkg, String label) {
        AppInfo info = new AppInfo("" + (label + pkg).hashCode(), "1.0", "0", label, pkg, 1, 1, 0, 1);
        info.versionCode = "1";
        info.iconPath = VersionManager.getInstance().getIconPath(info);
        info.savePath = "";
        return info;
    }

    @Test
    public void configRoundTripKeepsOrderAndUid() {
        VersionManager vm = VersionManager.getInstance();
        vm.init(app);
        vm.addGame(appInfo("com.a", "A"), false);
        vm.addGame(appInfo("com.b", "B & Co"), false);
        vm.addGame(appInfo("com.c", "C"), false);
        assertEquals(Arrays.asList("com.a@0", "com.b@0", "com.c@0"), configPackages(0));
        assertEquals("B & Co", InitialData.getInstance(app).getGaltenorAppInfo(1, 0, "com.b").getAppName());

        vm.saveAppOrder(Arrays.asList(new AppSortItem("com.c", false), new AppSortItem("com.a", false)), 0);
        assertEquals(Arrays.asList("com.c@0", "com.a@0", "com.b@0"), configPackages(0));

        // Adding a package again replaces its entry; removing it takes it out of every list.
        vm.addGame(appInfo("com.a", "A"), false);
        assertEquals(Arrays.asList("com.c@0", "com.b@0", "com.a@0"), configPackages(0));
        vm.removeApp("com.b");
        assertEquals(Arrays.asList("com.c@0", "com.a@0"), configPackages(0));
        assertTrue(configPackages(1).isEmpty());
    }
}
