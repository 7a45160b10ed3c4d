package com.galtenor.kxqp.launch;

import static com.galtenor.kxqp.launch.LaunchTest.addClone;
import static com.galtenor.kxqp.launch.LaunchTest.await;
import static com.galtenor.kxqp.launch.LaunchTest.next;
import static com.galtenor.kxqp.launch.LaunchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShareCenterActivity;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.AddPrivGameActivity;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.ChangeAppIconActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.TaskManagerActivity;
import com.galtenor.kxqp.ui.TaskManagerWhiteListActivity;
import com.galtenor.kxqp.ui.VipRightsOnAppActivity;
import com.galtenor.kxqp.ui.dialog.DialogManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.WhiteListManager;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sharing into clones, the task manager and its white list, the VIP-rights gate, the customized app, the app icon. */
@RunWith(RobolectricTestRunner.class)
public class CloneToolsTest {

    private Application app;

    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(InitialData.class, "sInstance", null);
        reset(ChannelInfo.class, "pluginReady", false);
        reset(WhiteListManager.class, "instance", null);
        reset(DialogManager.class, "instance", null);
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true)
                .putBoolean("guide_add_shown", true).commit();
        VersionManager.getInstance().init(app);
    }

    /** A clone added on the add screen (space 0) that takes text shares, also placed in space 1. */
    private void shareableClone(String pkg, String label) {
        addClone(app, pkg, label, 1);
        PlatSdk.prepareApp(app, pkg, 0);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        VersionManager.getInstance().addToMulti(pkg, 1);
    }

    private ActivityController<ShareCenterActivity> share(String mime, int type) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_TEXT, "hello");
        if (type > 0) {
            send.putExtra("type", type);
        }
        return Robolectric.buildActivity(ShareCenterActivity.class, send).setup();
    }

    private GridView sharePopup() {
        PopupWindow[] popup = new PopupWindow[1];
        await(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != null && popup[0].isShowing());
        return popup[0].getContentView().findViewById(R.id.gv_share_center);
    }

    @Test
    public void shareOffersTheClonesOfEachSpaceAndStartsTheTappedOne() {
        shareableClone("com.example.notes", "Notes");
        start(app);
        // Unpaid: space 0 only.
        ActivityController<ShareCenterActivity> unpaid = share("text/plain", -1);
        GridView grid = sharePopup();
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Notes", ((TextView) item.findViewById(R.id.share_item_app_name)).getText().toString());
        item.performClick();
        Intent started = next(app);
        assertEquals("com.example.notes.Share", started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(unpaid.get().isFinishing());
        await(() -> app.getString(R.string.starting_please).equals(ShadowToast.getTextOfLatestToast()));

        // A VIP: both spaces.
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR).commit();
        shadowOf(app).getLatestPopupWindow().dismiss();
        share("text/plain", -1);
        assertEquals(2, sharePopup().getAdapter().getCount());
    }

    @Test
    public void oneTargetGoesStraightThereAndNoneClosesWithAToast() {
        shareableClone("com.tencent.mobileqq", "QQ");
        start(app);
        ActivityController<ShareCenterActivity> straight = share("text/plain", 3);
        assertEquals("com.tencent.mobileqq.Share", next(app).getComponent().getClassName());
        assertTrue(straight.get().isFinishing());
        assertNull(shadowOf(app).getLatestPopupWindow());
        await(() -> app.getString(R.string.starting_please).equals(ShadowToast.getTextOfLatestToast()));

        ActivityController<ShareCenterActivity> none = share("image/png", -1);
        await(() -> none.get().isFinishing());
        assertEquals(app.getString(R.string.not_support_share_type), ShadowToast.getTextOfLatestToast());
        // The invite screen's names open the same screen.
        Intent wx = new Intent().setClassName(app, "com.galtenor.kxqp.ui.ShareWXActivity");
        assertEquals(ShareCenterActivity.class.getName(),
                app.getPackageManager().resolveActivity(wx, 0).activityInfo.targetActivity);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String header = row.findViewById(R.id.ll_category).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.textView_category)).getText() + ": " : "";
            rows.add(header + ((TextView) row.findViewById(R.id.tv_appName)).getText());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.rl_item).performClick();
    }

    @Test
    public void whiteListMovesClonesKeepingTheirOrderAndTheTaskManagerClearsTheOthers() {
        shareableClone("com.example.notes", "Notes");
        addClone(app, "com.example.maps", "Maps", 1);
        for (String pkg : new String[]{"com.example.notes", "com.example.maps"}) {
            PlatSdk.getInstance().startApp(app, "", pkg, 0);
        }
        start(app);
        ActivityController<TaskManagerActivity> manager = Robolectric.buildActivity(TaskManagerActivity.class).setup();
        assertEquals(2, ((ListView) manager.get().findViewById(R.id.task_listView)).getAdapter().getCount());
        manager.get().findViewById(R.id.task_white_list).performClick();
        Intent open = next(app);
        assertEquals(TaskManagerWhiteListActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<TaskManagerWhiteListActivity> screen = Robolectric.buildActivity(TaskManagerWhiteListActivity.class, open).setup();
        ListView list = screen.get().findViewById(R.id.white_listView);
        String on = app.getString(R.string.already_added) + ": ", off = app.getString(R.string.not_added) + ": ";
        assertEquals(Arrays.asList(off + "Notes", "Maps", "Notes 2"), rows(list));
        tap(list, 2);
        tap(list, 2);
        assertEquals(Arrays.asList(on + "Maps", "Notes 2", off + "Notes"), rows(list));
        tap(list, 1);
        assertEquals(Arrays.asList(on + "Maps", off + "Notes", "Notes 2"), rows(list));
        screen.pause().stop().destroy();

        ActivityController<TaskManagerWhiteListActivity> again = Robolectric.buildActivity(TaskManagerWhiteListActivity.class).setup();
        assertEquals(Arrays.asList(on + "Maps", off + "Notes", "Notes 2"), rows(again.get().findViewById(R.id.white_listView)));

        manager.get().findViewById(R.id.task_clear).performClick();
        assertFalse(PlatSdk.getInstance().isAppRunning(app, "com.example.notes", 0));
        assertTrue(PlatSdk.getInstance().isAppRunning(app, "com.example.maps", 0));
        assertEquals(1, ((ListView) manager.get().findViewById(R.id.task_listView)).getAdapter().getCount());
    }

    @Test
    public void vipRightsGateOnACloneOfSpaceOneClearsItsDataOnHome() throws Exception {
        shareableClone("com.example.notes", "Notes");
        File data = new File(PlatSdk.getDataDir(app, "com.example.notes", 1), "notes.db");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "notes".getBytes());
        start(app);
        // The clone's home-screen shortcut starts it through the engine, which puts up the gate.
        Intent shortcut = new Intent(app, ShortCutActivity.class).putExtra("packageName", "com.example.notes")
                .putExtra("uid", 1).putExtra("gameType", 2);
        Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup();
        Intent gate = null;
        for (Intent i; gate == null && (i = next(app)) != null; ) {
            gate = VipRightsOnAppActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        }
        assertEquals("com.example.notes", gate.getStringExtra("package"));
        assertEquals(1, gate.getIntExtra("uid", 0));

        ActivityController<VipRightsOnAppActivity> screen = Robolectric.buildActivity(VipRightsOnAppActivity.class, gate).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Home.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        await(() -> !data.exists());
        assertFalse(PlatSdk.getInstance().isAppRunning(app, "com.example.notes", 1));
    }

    @Test
    public void theServersCustomizedAppComesFirstToAddAndDownloadsFromTheServer() throws Exception {
        reset(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());   // roots of this test's app
        File dir = Files.createTempDirectory("standin-files").toFile();
        System.setProperty("standin.files", dir.getPath());
        Files.write(new File(dir, "custom.apk").toPath(), "APK of custom".getBytes());
        LaunchTest.install(app, "com.example.notes", "Notes");
        // The first start: the consent, and the server names the channel's app.
        app.getSharedPreferences("user_phone_info", 0).edit().remove("user_agree_privacy").commit();
        reset(com.galtenor.kxqp.util.PermissionPrivacyDialog.class, "instance", null);   // no dialog of an earlier test
        System.setProperty("kxqp.customized", "com.example.custom:custom.apk");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
            await(() -> app.getSharedPreferences("firstStart", 0).contains("customized_apk_url"));
        } finally {
            System.clearProperty("kxqp.customized");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(app)).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        LaunchTest.tile(main, 0).performClick();
        Intent add = next(app);
        assertEquals(AddPrivGameActivity.class.getName(), add.getComponent().getClassName());
        AddPrivGameActivity screen = Robolectric.buildActivity(AddPrivGameActivity.class, add).setup().get();
        ListView list = screen.findViewById(R.id.add_game_lv);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Notes", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.add_game_tv)).getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.game_item_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent install = next(app);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK of custom", new String(Files.readAllBytes(new File(app.getFilesDir(), "download/custom.apk").toPath())));
    }

    private static void layout(RecyclerView recycler) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
    }

    private static String previewLast(ChangeAppIconActivity screen) {
        RecyclerView preview = screen.findViewById(R.id.preview_app_icon_recycler);
        layout(preview);
        View last = preview.getChildAt(preview.getChildCount() - 1);
        return ((TextView) last.findViewById(R.id.preview_app_name)).getText().toString();
    }

    @Test
    public void changingTheIconEnablesTheChosenAliasAlone() {
        ChangeAppIconActivity screen = Robolectric.buildActivity(ChangeAppIconActivity.class).setup().get();
        RecyclerView icons = screen.findViewById(R.id.app_icon_recycler);
        layout(icons);
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.calculator), previewLast(screen));
        assertTrue(screen.findViewById(R.id.sure_commit).isEnabled());
        screen.findViewById(R.id.sure_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();

        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.galtenor.kxqp.ui.LauncherCalculator")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.galtenor.kxqp.ui.Launcher_SubChId_24")));
        // The screen opens on the icon in use, with nothing to confirm.
        ChangeAppIconActivity again = Robolectric.buildActivity(ChangeAppIconActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.sure_commit).isEnabled());
        assertEquals(app.getString(R.string.calculator), previewLast(again));
    }
}
