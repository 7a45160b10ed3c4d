package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.ListFragment;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: the privacy consent on the launcher, then the main screen and its permission requests. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void agreeStoresConsentAndOpensMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        click(consent, R.id.btn_agree_continue);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // A later start skips the dialog.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void rebuiltLauncherAsksAgainAndGoesOnFromItself() {
        ActivityController<SplashActivity> launcher = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        launcher.recreate();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(consent != first && consent.isShowing());
        click(consent, R.id.btn_agree_continue);
        assertEquals(MainActivity.class.getName(), nextStarted(launcher.get()));
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void disagreeThenQuitLeavesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.btn_disagree);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        click(quit, R.id.btn_disagree_quit);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));

        // Nothing was stored: the next start asks again.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void disagreeThenAgreeGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.btn_disagree);
        click(ShadowDialog.getLatestDialog(), R.id.btn_agree);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void refusedStorageShowsTheExplanation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getMainFragment() instanceof ListFragment);
        // The main screen asked for storage first.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        main.onRequestPermissionsResult(0x2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        TextView right = explanation.findViewById(R.id.tv_right);
        assertEquals(main.getString(R.string.permission_go_01), right.getText().toString());
        String text = String.format(main.getString(R.string.permission_for_main_sd), main.getString(R.string.app_name));
        assertTrue(findText(explanation.getWindow().getDecorView(), text));

        // "Not now" closes it and records the refusal.
        explanation.findViewById(R.id.tv_left).performClick();
        assertFalse(explanation.isShowing());
        assertTrue(main.getSharedPreferences("user_phone_info", 0).getLong("permission_storage", 0) > 0);
    }

    private static boolean findText(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
