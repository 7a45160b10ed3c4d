package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtCntService;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.cleanmaster.ui.SelectActivity;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.kxqp.user.VersionUpdateErrorActivity;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.UserConfig;
import com.galtenor.kxqp.widget.CustomToggleButton;

import org.json.JSONObject;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The user centre tab of the main screen, its rows, the one-key repair, the update check and More settings. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // The clone lists of an earlier test's data dir go.
        java.lang.reflect.Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        f = com.galtenor.kxqp.repository.AppRepository.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_phone_info", 0).edit().putBoolean("user_agree_privacy", true).commit();
    }

    /** The tab's requests (tickets, push messages) answer within this test, not the next one's. */
    @org.junit.After
    public void finishRequests() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle(150);
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 250 && !ok; i++) {
            idle(20);
            Thread.sleep(20);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private SharedPreferences user() {
        return app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS);
    }

    /** The app's start: launcher, then the main screen and its user-centre tab. */
    private View openUserCenter() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            idle(0);
        }
        main.get().findViewById(R.id.tab_user_center).performClick();
        idle(0);
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no user centre");
    }

    /** Back on the main screen from another: the tab resumes. */
    private void back() {
        main.pause().resume();
        idle(0);
    }

    /** A tap, past the rows' 300 ms double-tap guard. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(310);
        v.performClick();
        idle(0);
    }

    private String started() {
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int signIn(String name, String pwd) throws Exception {
        String body = AesUtil.encrypt(new JSONObject().put("userName", name).put("pwd", pwd).toString());
        return new JSONObject(HttpUtil.post(CommonData.registerUrl, body, 5000, 5000)).getInt("rid");
    }

    /** Installs an app on the phone (its APK is this app's) and places a clone of it in {@code uid}. */
    private void clone(String pkg, int uid) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = pkg;
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try {
            assertTrue(apk.isFile() || apk.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        pi.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        com.galtenor.kxqp.ChannelInfo.getInstance().init(app);
        VersionManager.getInstance().init(app);
        VersionManager.getInstance().addToMulti(pkg, uid);
    }

    @Test
    public void signedOutHeaderOpensLoginAndSignedInHeaderShowsTheAccount() throws Exception {
        View root = openUserCenter();
        assertEquals(app.getString(R.string.user_unlogin), text(root, R.id.tv_user_name));
        tap(root.findViewById(R.id.ll_userinfo));
        assertEquals(LoginActivity.class.getName(), started());

        // Signing in with the password of a known account.
        signIn("13700000015", "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View input = login.getSupportFragmentManager().findFragmentByTag("step0").getView();
        ((TextView) input.findViewById(R.id.et_input_account)).setText("13700000015");
        ((android.widget.CheckBox) input.findViewById(R.id.check_box_protocol)).setChecked(true);
        input.findViewById(R.id.btn_next_step).performClick();
        await(() -> login.getSupportFragmentManager().findFragmentByTag("step1") != null
                && login.getSupportFragmentManager().findFragmentByTag("step1").isVisible());
        View password = login.getSupportFragmentManager().findFragmentByTag("step1").getView();
        ((TextView) password.findViewById(R.id.et_input_password)).setText("secret12");
        password.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);

        back();
        String shown = text(root, R.id.tv_user_name);
        assertNotEquals(app.getString(R.string.user_unlogin), shown);
        assertEquals(user().getString(CommonData.USER_NICKNAME, "").isEmpty() ? "137****0015" : user().getString(CommonData.USER_NICKNAME, ""), shown);
        assertEquals(View.VISIBLE, visibility(root, R.id.iv_icon));
        assertEquals(View.GONE, visibility(root, R.id.iv_vip_icon));
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_open_vip));
        tap(root.findViewById(R.id.iv_icon));
        assertEquals(UserInfoEditActivity.class.getName(), started());
    }

    @Test
    public void rowVisibilityFollowsLoginAndVipState() throws Exception {
        View root = openUserCenter();
        // A guest: the pay rows as the build sells VIP, no "my VIP", no expiry, no sign or mall rows.
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_open_vip));
        assertEquals(View.GONE, visibility(root, R.id.rl_my_vip));
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_share_prize));
        assertEquals(View.GONE, visibility(root, R.id.rl_share_friend));
        assertEquals(View.GONE, visibility(root, R.id.rl_sign));
        assertEquals(View.GONE, visibility(root, R.id.rl_hw_gift));
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_lock_manager));

        // A guest sees the gift row by its switch and address alone.
        app.getSharedPreferences("universal_file", 0).edit().putInt("hw_gift_switch", 1).putString("hw_gift_url", "http://127.0.0.1/gift").commit();
        back();
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_hw_gift));

        // Signed in and paid: no open-VIP row, "my VIP" and the badge show, the gift row goes.
        int rid = signIn("ucvip01", "secret12");
        user().edit().putBoolean(CommonData.USER_STATUS, true).putInt(CommonData.USER_ID, rid).putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR)
                .putInt(rid + "DUE_321_TIME", 30).putInt(rid + "HASEXPIRATION", 1).commit();
        app.getSharedPreferences("alipay", 0).edit().putInt("share_sign" + rid, 12).commit();
        back();
        assertEquals(View.GONE, visibility(root, R.id.rl_open_vip));
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_my_vip));
        assertEquals(View.VISIBLE, visibility(root, R.id.iv_vip_icon));
        assertEquals(View.GONE, visibility(root, R.id.rl_hw_gift));
        assertEquals("30 days left", text(root, R.id.tv_expiration_time));
        // share_sign 12 swaps the share rows; the other one opens the preferred share.
        assertEquals(View.GONE, visibility(root, R.id.rl_share_prize));
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_share_friend));
        tap(root.findViewById(R.id.rl_share_friend));
        assertEquals(com.galtenor.kxqp.SharePreferredActivity.class.getName(), started());

        // A VIP that ran out: the open-VIP row stays hidden (vip state > 0), the due text shows.
        user().edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_OVERDUE).commit();
        back();
        assertEquals(app.getString(R.string.has_due_time), text(root, R.id.tv_expiration_time));
        assertEquals(View.GONE, visibility(root, R.id.iv_vip_icon));
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        app.getSharedPreferences("lazy_sign", 0).edit().putString("2", "1").putString("3", "1").commit();
        app.getSharedPreferences("spush_messages", 0).edit().putString("list", "[{\"id\":1,\"type\":\"text\",\"readState\":0}]").commit();
        int rid = signIn("ucrows01", "secret12");
        user().edit().putBoolean(CommonData.USER_STATUS, true).putInt(CommonData.USER_ID, rid).commit();
        View root = openUserCenter();
        // The unread message of the push stand-in shows the dot.
        await(() -> root.findViewById(R.id.iv_has_notification).getVisibility() == View.VISIBLE);

        Object[][] rows = {
                {R.id.ll_userinfo, UserInfoEditActivity.class.getName()},
                {R.id.rl_open_vip, NewPayVipActivity.class.getName()},
                {R.id.rl_share_prize, "com.galtenor.kxqp.pay.share.ShareForPay"},
                {R.id.rl_my_ticket, MyTicketActivity.class.getName()},
                {R.id.rl_switch_style, StyleSettingActivity.class.getName()},
                {R.id.rl_task_manager, "com.galtenor.kxqp.ui.TaskManagerActivity"},
                {R.id.rl_lock_manager, NewPayVipActivity.class.getName()},
                {R.id.rl_about_multi, "show_about"},
                {R.id.rl_data_move, DataMoveActivity.class.getName()},
                {R.id.rl_notify_manage, NoticeficationCenterActivity.class.getName()},
                {R.id.rl_more_settings, MoreSettingActivity.class.getName()},
                {R.id.rl_help_feedback, "com.galtenor.kxqp.ui.HelpCenterActivity"},
                {R.id.rl_notification_center, "com.galtenor.kxqp.ui.InformationCenterActivity"},
                {R.id.rl_wechat_clean, SelectActivity.class.getName()},
                {R.id.rl_sign, AliWebViewActivity.class.getName()},
                {R.id.rl_mall, AliWebViewActivity.class.getName()},
        };
        for (Object[] row : rows) {
            tap(root.findViewById((Integer) row[0]));
            assertEquals(row[1], started());
        }
        // The information centre row hides the dot; the style row its "new" mark.
        assertEquals(View.GONE, visibility(root, R.id.iv_has_notification));
        back();
        assertEquals(View.INVISIBLE, visibility(root, R.id.shape_new_drawable));

        // The style screen keeps the chosen style, and the row shows its name.
        StyleSettingActivity style = Robolectric.buildActivity(StyleSettingActivity.class).setup().get();
        android.view.ViewGroup list = (android.view.ViewGroup) ((android.view.ViewGroup) style.findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(0).performClick();
        assertTrue(style.isFinishing());
        back();
        assertEquals(app.getString(R.string.style_white), text(root, R.id.style_name));

        // A payer's lock row opens the lock.
        user().edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_LIFE).commit();
        tap(root.findViewById(R.id.rl_lock_manager));
        Intent lock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("show_lock_app", lock.getAction());
        assertEquals(LockActivity.class.getName(), lock.getStringExtra("targetActivity"));
    }

    @Test
    public void oneKeyRepairReinstallsEveryCloneThroughTheEngine() throws Exception {
        clone("com.example.chat", 0);
        // The grid's clones are listed with type 5.
        java.lang.reflect.Method add = VersionManager.class.getDeclaredMethod("addGame", com.galtenor.kxqp.AppInfo.class, String.class, String.class);
        add.setAccessible(true);
        com.galtenor.kxqp.AppInfo info = VersionManager.getInstance().getAppInfo("com.example.chat", 0);
        add.invoke(VersionManager.getInstance(), info, VersionManager.getInstance().getConfigPath(0, false), "5");
        View root = openUserCenter();
        tap(root.findViewById(R.id.rl_one_key_repair));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_left).performClick();
        // The engine installs the clone again from its APK.
        await(() -> app.getString(R.string.repair_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PlatSdk.isInstalled(app, "com.example.chat", 0));
    }

    @Test
    public void updateCheckWithoutAnAnswerOpensTheErrorPage() throws Exception {
        // The server has no version to answer with.
        String served = System.setProperty("kxqp.updates", new File(app.getFilesDir(), "none").getPath());
        try {
            View root = openUserCenter();
            tap(root.findViewById(R.id.rl_update));
            await(() -> VersionUpdateErrorActivity.class.getName().equals(started()));
        } finally {
            if (served == null) {
                System.clearProperty("kxqp.updates");
            } else {
                System.setProperty("kxqp.updates", served);
            }
        }
    }

    @Test
    public void updateCheckWithANewerVersionOpensTheVersionPage() throws Exception {
        File folder = new File(app.getFilesDir(), "updates");
        folder.mkdirs();
        java.nio.file.Files.write(new File(folder, "kxqp-9.apk").toPath(), new byte[1024]);
        java.nio.file.Files.write(new File(folder, "version.json").toPath(),
                "{\"versionCode\":\"999\",\"versionName\":\"9.0\",\"downloadUrl\":\"kxqp-9.apk\",\"content\":\"New\"}".getBytes("UTF-8"));
        String served = System.setProperty("kxqp.updates", folder.getPath());
        try {
            View root = openUserCenter();
            tap(root.findViewById(R.id.rl_update));
            Intent[] page = new Intent[1];
            await(() -> (page[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
            assertEquals(AliWebViewActivity.class.getName(), page[0].getComponent().getClassName());
            assertTrue(page[0].getStringExtra("click_url").endsWith("daversionv2/index.html"));
            assertTrue(page[0].getBooleanExtra("check_version", false));
            // The tab's new-version dot.
            back();
            assertEquals(View.VISIBLE, visibility(root, R.id.notification_img));
        } finally {
            if (served == null) {
                System.clearProperty("kxqp.updates");
            } else {
                System.setProperty("kxqp.updates", served);
            }
        }
    }

    @Test
    public void moreSettingsStoresEachSwitchAndOpensEachRow() throws Exception {
        clone("com.tencent.wework", 1);
        File data = new File(PlatSdk.getDataDir(app, "com.tencent.wework", 1), "db");
        data.mkdirs();
        View root = openUserCenter();
        tap(root.findViewById(R.id.rl_more_settings));
        assertEquals(MoreSettingActivity.class.getName(), started());
        ActivityController<MoreSettingActivity> c = Robolectric.buildActivity(MoreSettingActivity.class).setup();
        MoreSettingActivity more = c.get();

        tap(more.findViewById(R.id.set_private));
        assertEquals(1, UserConfig.getInstance().getPrivateMode(more));
        tap(more.findViewById(R.id.assistive_touch));
        assertFalse(app.getSharedPreferences("launch_float_window", 0).getBoolean("launch_float_window_switch_boolean", true));

        // Unpaid: the feed switch stays on and the pay page opens.
        ((CustomToggleButton) more.findViewById(R.id.stream_ad_switch)).performToggle();
        assertEquals(NewPayVipActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ON", text(more.getWindow().getDecorView(), R.id.stream_ad_switch));
        assertFalse(app.getSharedPreferences("jrttStream", 0).contains("stream_ad_status"));

        // The foreground notification: both services are told, the choice is kept.
        ((CustomToggleButton) more.findViewById(R.id.status_switch)).performToggle();
        java.util.Set<String> told = new java.util.HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ((app.getPackageName() + ".aciont.stop.foreground.notification").equals(i.getAction()) && !i.getBooleanExtra("open", true)) {
                told.add(i.getComponent().getClassName());
            }
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(SmtServService.class.getName(), SmtCntService.class.getName())), told);
        await(() -> !app.getSharedPreferences("vmUpdate", 0).getBoolean("notification_status", true));

        ((CustomToggleButton) more.findViewById(R.id.import_wx_switch)).performToggle();
        assertFalse(app.getSharedPreferences("user_phone_info", 0).getBoolean("switch_import_wx", true));

        // WeCom clean: the clone's data goes through the engine.
        assertEquals(View.VISIBLE, more.findViewById(R.id.rl_wework).getVisibility());
        tap(more.findViewById(R.id.rl_wework));
        await(() -> !data.exists());
        await(() -> app.getString(R.string.clean_complete).equals(ShadowToast.getTextOfLatestToast()));

        Object[][] rows = {
                {R.id.rl_speed_mode, SpeedModeActivity.class},
                {R.id.rl_notice_center, NoticeficationCenterActivity.class},
                {R.id.backup_app_item_setting, BackupAppItemListActivity.class},
                {R.id.activie_app_item, AppAutoActiveActivity.class},
                {R.id.rl_data_move, DataMoveActivity.class},
        };
        for (Object[] row : rows) {
            tap(more.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
        // The data-move row is wired but hidden; the icon row needs an enabled launcher alias.
        assertEquals(View.GONE, more.findViewById(R.id.rl_data_move).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.change_app_icon).getVisibility());

        // Speed mode: its switch is what the settings row shows.
        SpeedModeActivity speed = Robolectric.buildActivity(SpeedModeActivity.class).setup().get();
        ((CustomToggleButton) speed.findViewById(R.id.speed_mode_switch)).performToggle();
        c.pause().resume();
        assertEquals(app.getString(R.string.first_enable), text(more.getWindow().getDecorView(), R.id.speed_mode_show));

        // With an icon alias on, the icon row shows and opens the icon change.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "com.galtenor.kxqp.ui.LauncherCalculator"), 1, 0);
        MoreSettingActivity again = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.change_app_icon).getVisibility());
        tap(again.findViewById(R.id.change_app_icon));
        assertEquals(ChangeAppIconActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Leaving with privacy mode changed tells the main screen.
        c.pause().stop();
        boolean switched = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            switched |= (app.getPackageName() + ".action.switch.button").equals(i.getAction()) && i.getIntExtra("behavior", 0) == 3;
        }
        assertTrue(switched);
    }

    @Test
    public void userCenterActivityWorksAsTheTab() throws Exception {
        clone("com.example.chat", 0);
        java.lang.reflect.Method add = VersionManager.class.getDeclaredMethod("addGame", com.galtenor.kxqp.AppInfo.class, String.class, String.class);
        add.setAccessible(true);
        add.invoke(VersionManager.getInstance(), VersionManager.getInstance().getAppInfo("com.example.chat", 0), VersionManager.getInstance().getConfigPath(0, false), "5");
        com.galtenor.kxqp.user.UserCenterActivity center = Robolectric.buildActivity(com.galtenor.kxqp.user.UserCenterActivity.class).setup().get();
        View root = center.getWindow().getDecorView();
        assertEquals(app.getString(R.string.user_unlogin), text(root, R.id.tv_user_name));
        tap(root.findViewById(R.id.ll_userinfo));
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        tap(root.findViewById(R.id.rl_more_settings));
        assertEquals(MoreSettingActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        tap(root.findViewById(R.id.rl_lock_manager));
        assertEquals(NewPayVipActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // One-key repair: the engine installs the clones again, then the spinner goes.
        tap(root.findViewById(R.id.rl_one_key_repair));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_left).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertNotEquals(confirm, spinner);
        await(() -> !spinner.isShowing());
        assertTrue(PlatSdk.isInstalled(app, "com.example.chat", 0));
    }
}
