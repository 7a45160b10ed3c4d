package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.server.DeviceSearcher;
import com.galtenor.kxqp.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The data move between two instances of the screen in one app over loopback: the first plays the
 * new phone, the second the old phone with clones and a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMoveActivityTest {
    private static final String CLONE = "com.example.notes";

    private Application app;
    private final List<ActivityController<DataMoveActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("kxqp.loopback", "true");
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field f = InitialData.class.getDeclaredField("sInstance");   // a fresh app each test
        f.setAccessible(true);
        f.set(null, null);
        VersionManager.getInstance().init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** A test that failed half-way leaves its sides serving and announcing: close them before the next test. */
    @After
    public void tearDown() {
        for (ActivityController<DataMoveActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    private void install(String pkg, String label) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), ("APK of " + pkg).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The old phone: a clone in spaces 0 and 1, and a signed-in user. */
    private void oldPhoneState() throws Exception {
        install(CLONE, "Notes");
        VersionManager.getInstance().addToMulti(CLONE, 0);
        VersionManager.getInstance().addToMulti(CLONE, 1);
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit()
                .putString(CommonData.USER_NAME, "alice").putString(CommonData.USER_PWD, "secret").commit();
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static TextView button(DataMoveActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String textOf(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<DataMoveActivity> newPhone() throws InterruptedException {
        ActivityController<DataMoveActivity> c = Robolectric.buildActivity(DataMoveActivity.class).setup();
        opened.add(c);
        c.get().findViewById(R.id.tv_new_device).performClick();
        waitUntil("matching", () -> button(c.get(), R.id.tv_new_device_handle_button).getText().toString()
                .equals(app.getString(R.string.waiting_for_receive)));
        // both servers bound and the announcement built: it answers a search probe
        waitUntil("announcing", () -> {
            try (java.net.DatagramSocket probe = new java.net.DatagramSocket()) {
                probe.setSoTimeout(200);
                byte[] ask = "kxqp_data_move_search".getBytes();
                probe.send(new java.net.DatagramPacket(ask, ask.length, java.net.InetAddress.getLoopbackAddress(), 52999));
                probe.receive(new java.net.DatagramPacket(new byte[65536], 65536));
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        return c;
    }

    private ActivityController<DataMoveActivity> oldPhoneFindsTheNewOne() throws InterruptedException {
        ActivityController<DataMoveActivity> c = Robolectric.buildActivity(DataMoveActivity.class).setup();
        opened.add(c);
        ListView list = c.get().findViewById(R.id.lv_phone);
        waitUntil("device listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return c;
    }

    @Test
    public void searchListsTheNewDeviceByNameAndRefreshSearchesAgain() throws Exception {
        ActivityController<DataMoveActivity> newSide = newPhone();
        ActivityController<DataMoveActivity> oldSide = oldPhoneFindsTheNewOne();
        ListView list = oldSide.get().findViewById(R.id.lv_phone);
        DeviceSearcher.DeviceEntry entry = (DeviceSearcher.DeviceEntry) list.getAdapter().getItem(0);
        assertEquals(DeviceInfo.getDeviceName(), entry.getName());
        assertTrue(entry.getPort() > 0 && entry.getPort2() > 0);
        assertEquals(app.getString(R.string.send_to_other_device), button(oldSide.get(), R.id.tv_old_device_handle_button).getText());

        oldSide.get().findViewById(R.id.iv_refresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        waitUntil("listed again", () -> list.getAdapter().getCount() > 0);

        newSide.destroy();
        oldSide.destroy();
    }

    @Test
    public void sendImportRestoresTheClonesAndTheLoginThenNextStepOnBothSides() throws Exception {
        install("com.tencent.mm", "WeChat");
        ActivityController<DataMoveActivity> newSide = newPhone();   // announces its own apps: WeChat only
        oldPhoneState();
        ActivityController<DataMoveActivity> oldSide = oldPhoneFindsTheNewOne();

        // job 2: send; both sides show progress, the new side receives the file and asks to import
        button(oldSide.get(), R.id.tv_old_device_handle_button).performClick();
        waitUntil("import dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.data_leading_in)));
        assertEquals(100, ((com.galtenor.kxqp.widget.CustomProgressGzp) newSide.get().findViewById(R.id.custom_progress_gzp_receive)).getProgress());
        waitUntil("sent", () -> button(oldSide.get(), R.id.tv_old_device_handle_button).getText().toString()
                .equals(app.getString(R.string.next_step)));
        assertEquals(100, ((com.galtenor.kxqp.widget.CustomProgressGzp) oldSide.get().findViewById(R.id.custom_progress_gzp_send)).getProgress());

        // the new phone has none of it: no clone lists, no user, the clone app not installed
        deleteTree(new File(VersionManager.getInstance().getResPath() + "game_res"));
        app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app.getPackageManager()).removePackage(CLONE);

        // job 3: import; the APKs are offered to install
        click(ShadowDialog.getLatestDialog(), R.id.tv_right);
        waitUntil("install dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog()).contains("Notes"));
        assertEquals("alice", app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_MULTI_PROCESS)
                .getString(CommonData.USER_NAME, ""));
        File offered = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + CLONE + ".apk");
        assertEquals("APK of " + CLONE, new String(Files.readAllBytes(offered.toPath())));
        click(ShadowDialog.getLatestDialog(), R.id.tv_right);
        Intent installIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installIntent.getType());

        // the system installs it; back on the screen, all is installed, and the clones are placed
        install(CLONE, "Notes");
        newSide.pause().resume();
        waitUntil("install over", () -> textOf(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.install_over)));
        click(ShadowDialog.getLatestDialog(), R.id.tv_right);
        // WeChat is on the new phone: next step on the new side, and the old side is told
        waitUntil("next step", () -> button(newSide.get(), R.id.tv_new_device_handle_button).hasOnClickListeners()
                && button(oldSide.get(), R.id.tv_old_device_handle_button).hasOnClickListeners());
        for (int uid = 0; uid <= 1; uid++) {
            List<String> pkgs = new ArrayList<>();
            for (GaltenorAppInfo info : InitialData.getInstance(app).getMDownloadedAppList(-1, uid)) {
                pkgs.add(info.getAppPackageName());
            }
            assertTrue(pkgs.contains(CLONE));
        }

        // job 4: next step opens the WeChat move screen on both sides
        shadowOf(app).clearNextStartedActivities();
        button(newSide.get(), R.id.tv_new_device_handle_button).performClick();
        waitUntil("both moved on", () -> started().size() == 2);
        List<String> devices = new ArrayList<>();
        for (Intent i : started()) {
            assertEquals(WeChatDataMoveActivity.class.getName(), i.getComponent().getClassName());
            devices.add(i.getStringExtra("device"));
        }
        assertTrue(devices.contains("new") && devices.contains("old"));

        // back on the new side tells the old side, and both close
        newSide.get().onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_right);
        assertTrue(newSide.get().isFinishing());
        waitUntil("old side closed", () -> oldSide.get().isFinishing());
        newSide.destroy();
        oldSide.destroy();
    }

    private final List<Intent> startedSeen = new ArrayList<>();

    private List<Intent> started() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            startedSeen.add(i);
        }
        return startedSeen;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    @Test
    public void sendToADeviceThatWentAwayFailsAndThePortsAreReleased() throws Exception {
        oldPhoneState();
        ActivityController<DataMoveActivity> newSide = newPhone();
        ActivityController<DataMoveActivity> oldSide = oldPhoneFindsTheNewOne();
        DeviceSearcher.DeviceEntry entry = (DeviceSearcher.DeviceEntry)
                ((ListView) oldSide.get().findViewById(R.id.lv_phone)).getAdapter().getItem(0);

        newSide.pause().stop().destroy();
        for (int port : new int[]{entry.getPort(), entry.getPort2()}) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
            s.close();
        }

        button(oldSide.get(), R.id.tv_old_device_handle_button).performClick();
        waitUntil("send failed", () -> app.getString(R.string.file_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.send_to_other_device), button(oldSide.get(), R.id.tv_old_device_handle_button).getText());
        oldSide.destroy();
    }
}
