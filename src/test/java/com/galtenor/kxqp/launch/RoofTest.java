package com.galtenor.kxqp.launch;

import static com.galtenor.kxqp.launch.LaunchTest.addClone;
import static com.galtenor.kxqp.launch.LaunchTest.next;
import static com.galtenor.kxqp.launch.LaunchTest.start;
import static com.galtenor.kxqp.launch.LaunchTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/** Long-press a clone and drop it on the roof: shortcut, open, delete; the shortcut starts the clone. */
@RunWith(RobolectricTestRunner.class)
public class RoofTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LaunchTest.freshStart();
    }

    private static void touch(View tile, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        tile.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the app's tile onto the roof's button (0 shortcut, 1 open, 2 delete) and drops it. */
    private void drop(MainActivity main, int button) {
        View tile = tile(main, 0);
        assertTrue(tile.performLongClick());
        View roof = main.getWindow().getDecorView().findViewWithTag("RoofView");
        assertNotNull(roof);
        shadowOf(Looper.getMainLooper()).idle();
        int width = roof.getWidth();
        assertTrue(width > 0);
        touch(tile, MotionEvent.ACTION_MOVE, width / 3 * button + width / 6, roof.getHeight() / 2);
        touch(tile, MotionEvent.ACTION_UP, width / 3 * button + width / 6, roof.getHeight() / 2);
    }

    private static List<String> names(MainActivity main) {
        GridView grid = main.findViewById(R.id.app_grid);
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tile_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void roofOpensAndDeletesTheClone() {
        addClone(app, "com.example.roof", "Roof", 1);
        PlatSdk.prepareApp(app, "com.example.roof", 0);
        MainActivity main = start(app);

        drop(main, 1);
        assertEquals("com.example.roof.Main", next(app).getComponent().getClassName());

        drop(main, 2);
        assertFalse(PlatSdk.isInstalled(app, "com.example.roof", 0));
        assertFalse(names(main).contains("Roof"));
        assertTrue(InitialData.getInstance(app).getMDownloadedAppList(1, 0).isEmpty());
    }

    @Test
    public void roofInstallsAShortcutThatStartsTheClone() {
        ShadowBuild.setBrand("OPPO");
        ShadowBuild.setModel("OPPO R9");
        // The launcher's shortcut permission screen that the device table names.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity"));
        addClone(app, "com.example.desk", "Desk", 1);
        MainActivity main = start(app);

        drop(main, 0);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(ShortCutActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("com.oppo.launcher.shortcut.ShortcutSettingsActivity", next(app).getComponent().getClassName());

        ShortCutActivity open = Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup().get();
        assertEquals("com.example.desk.Main", next(app).getComponent().getClassName());
        assertTrue(PlatSdk.getInstance().isAppRunning(app, "com.example.desk", 0));
        assertTrue(app.getSharedPreferences("adSwitcher", 0).getLong("splash_start_time_shortcut", 0) > 0);
        assertNotNull(open);
    }
}
