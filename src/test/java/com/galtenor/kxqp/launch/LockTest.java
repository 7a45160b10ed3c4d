package com.galtenor.kxqp.launch;

import static com.galtenor.kxqp.launch.LaunchTest.addClone;
import static com.galtenor.kxqp.launch.LaunchTest.next;
import static com.galtenor.kxqp.launch.LaunchTest.start;
import static com.galtenor.kxqp.launch.LaunchTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.ForgetSecretPwdActivity;
import com.galtenor.kxqp.ui.LockActivity;
import com.galtenor.kxqp.ui.LockAppActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.user.BoundPhoneNumActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.SecretPwdResetActivity;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app lock: setting the PIN, checking it, and what it guards. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LaunchTest.freshStart();
    }

    private String pin() {
        return app.getSharedPreferences("lock_app", 0).getString("lockPass_no_username", "");
    }

    /** Taps the digits on the lock's keypad and lets its animations run. */
    private static void type(LockAppActivity lock, String digits) {
        GridView keypad = lock.findViewById(R.id.gridview_num);
        for (char c : digits.toCharArray()) {
            int position = c == '0' ? 10 : c - '1';
            keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int litDots(LockAppActivity lock) {
        LinearLayout dots = lock.findViewById(R.id.point_layout);
        int lit = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            lit += dots.getChildAt(i).isEnabled() ? 1 : 0;
        }
        return lit;
    }

    /** The lock screen that a tap on a locked clone opens. */
    private LockAppActivity tapLocked(MainActivity main) {
        tile(main, 0).performClick();
        Intent intent = next(app);
        assertEquals("show_lock_app", intent.getAction());
        assertEquals(LockAppActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
    }

    @Test
    public void lockedCloneAsksForThePinThenLaunches() {
        addClone(app, "com.example.locked", "Locked", 1);
        // The app lock's settings (opened from the user centre through the lock) lock the clone.
        ListView locks = (ListView) ((ViewGroup) Robolectric.buildActivity(LockActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        locks.performItemClick(null, 0, 0);
        assertEquals("com.example.locked", app.getSharedPreferences("lock_app", 0).getString("lock_app_package", ""));
        MainActivity main = start(app);

        // No PIN yet: it is set by entering it twice; a second entry that differs is refused.
        LockAppActivity lock = tapLocked(main);
        assertEquals(app.getString(R.string.setting_pwd), ((TextView) lock.findViewById(R.id.textview_hint)).getText().toString());
        type(lock, "1234");
        assertEquals(app.getString(R.string.setting_pwd_two), ((TextView) lock.findViewById(R.id.textview_hint)).getText().toString());
        type(lock, "1235");
        assertEquals(app.getString(R.string.setting_error), ((TextView) lock.findViewById(R.id.textview_hint)).getText().toString());
        assertEquals("", pin());
        assertFalse(PlatSdk.getInstance().isAppRunning(app, "com.example.locked", 0));
        type(lock, "1234");
        type(lock, "1234");
        assertEquals("1234", pin());
        // The new PIN opens the clone as a right PIN does.
        assertEquals("com.example.locked.Main", next(app).getComponent().getClassName());
        assertTrue(PlatSdk.getInstance().isAppRunning(app, "com.example.locked", 0));

        // A wrong PIN shakes the dots and is refused; the right one launches the clone.
        lock = tapLocked(main);
        type(lock, "9999");
        assertFalse(lock.isFinishing());
        assertEquals(0, litDots(lock));
        assertNull(shadowOf(app).getNextStartedActivity());
        type(lock, "1234");
        assertEquals("com.example.locked.Main", next(app).getComponent().getClassName());

        // Forgot and change PIN open their screens.
        lock = tapLocked(main);
        lock.findViewById(R.id.forget_text).performClick();
        Intent forgot = shadowOf(lock).getNextStartedActivity();
        assertEquals(ForgetSecretPwdActivity.class.getName(), forgot.getComponent().getClassName());
        assertNull(forgot.getStringExtra("path"));
        lock.findViewById(R.id.reset_secret_pwd).performClick();
        assertEquals(SecretPwdResetActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** The lock screen, still on top, takes a later guarded launch: the PIN opens that app. */
    @Test
    public void aLaterGuardedLaunchOpensItsOwnApp() {
        addClone(app, "com.example.first", "First", 1);
        addClone(app, "com.example.second", "Second", 1);
        app.getSharedPreferences("lock_app", 0).edit().putString("lock_app_package", "com.example.first;com.example.second")
                .putString("lockPass_no_username", "2468").commit();
        MainActivity main = start(app);
        tile(main, 0).performClick();
        ActivityController<LockAppActivity> controller = Robolectric.buildActivity(LockAppActivity.class, next(app)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile(main, 1).performClick();
        Intent later = next(app);
        controller.newIntent(later);
        type(controller.get(), "2468");
        assertEquals(later.getStringExtra("packageName") + ".Main", next(app).getComponent().getClassName());
    }

    @Test
    public void forgotPinIsClearedThroughTheAccountsPhoneAndSetAgain() {
        String phone = "13700000031";
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putString(CommonData.USER_NAME, phone)
                .putString(CommonData.USER_PHONENUMBER, phone).putBoolean(CommonData.USER_STATUS, true).commit();
        SharedPreferences lockPrefs = app.getSharedPreferences("lock_app", 0);
        addClone(app, "com.example.forgot", "Forgot", 1);
        lockPrefs.edit().putString("lock_app_package", "com.example.forgot").putString("lockPass_" + phone, "1234").commit();
        MainActivity main = start(app);
        tile(main, 0).performClick();
        ActivityController<LockAppActivity> controller = Robolectric.buildActivity(LockAppActivity.class, next(app)).setup();
        controller.get().findViewById(R.id.forget_text).performClick();

        // The account's phone, fixed; a wrong code is refused, the right one clears the PIN.
        ForgetSecretPwdActivity forgot = Robolectric.buildActivity(ForgetSecretPwdActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        EditText phoneField = forgot.findViewById(R.id.et_input_phone_number);
        assertEquals(phone, phoneField.getText().toString());
        assertFalse(phoneField.isEnabled());
        forgot.findViewById(R.id.tv_get_indentify_code).performClick();
        SharedPreferences codes = app.getSharedPreferences(CommonData.MSG_INDENTIFY_CODE, 0);
        LaunchTest.await(() -> codes.contains(CommonData.MSG_CODE + phone));
        String code = codes.getString(CommonData.MSG_CODE + phone, "");
        ((EditText) forgot.findViewById(R.id.et_set_password)).setText(code.equals("000000") ? "111111" : "000000");
        forgot.findViewById(R.id.tv_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(app.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", lockPrefs.getString("lockPass_" + phone, ""));
        ((EditText) forgot.findViewById(R.id.et_set_password)).setText(code);
        forgot.findViewById(R.id.tv_next_step).performClick();
        assertTrue(forgot.isFinishing());
        assertEquals("", lockPrefs.getString("lockPass_" + phone, ""));

        // The lock screen takes it back and asks for a new PIN twice; then the clone starts.
        controller.newIntent(shadowOf(forgot).getNextStartedActivity());
        LockAppActivity lock = controller.get();
        assertEquals(app.getString(R.string.setting_pwd), ((TextView) lock.findViewById(R.id.textview_hint)).getText().toString());
        type(lock, "5678");
        type(lock, "5678");
        assertEquals("com.example.forgot.Main", next(app).getComponent().getClassName());

        // Next time the old PIN is refused and the new one opens the clone.
        lock = tapLocked(main);
        type(lock, "1234");
        assertNull(shadowOf(app).getNextStartedActivity());
        type(lock, "5678");
        assertEquals("com.example.forgot.Main", next(app).getComponent().getClassName());
    }

    @Test
    public void forgotPinWithoutAPhoneLeadsToSignInOrBinding() {
        ForgetSecretPwdActivity forgot = Robolectric.buildActivity(ForgetSecretPwdActivity.class).setup().get();
        assertTrue(forgot.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putBoolean(CommonData.USER_STATUS, true).commit();
        forgot = Robolectric.buildActivity(ForgetSecretPwdActivity.class).setup().get();
        assertEquals(BoundPhoneNumActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinRules() {
        addClone(app, "com.example.rules", "Rules", 1);
        app.getSharedPreferences("lock_app", 0).edit().putString("lock_app_package", "com.example.rules")
                .putString("lock_password", "4321").commit();
        MainActivity main = start(app);

        // A PIN kept under the old key moves to the user's key; a fifth digit and the delete key.
        LockAppActivity lock = tapLocked(main);
        assertEquals("4321", pin());
        GridView keypad = lock.findViewById(R.id.gridview_num);
        type(lock, "43");
        keypad.performItemClick(null, 11, 0);
        assertEquals(1, litDots(lock));
        type(lock, "321");
        assertEquals("com.example.rules.Main", next(app).getComponent().getClassName());

        // Changing the PIN needs the current one and the new one twice, four digits.
        SecretPwdResetActivity reset = Robolectric.buildActivity(SecretPwdResetActivity.class).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) reset.findViewById(android.R.id.content)).getChildAt(0);
        String[][] tries = {{"0000", "5555", "5555"}, {"4321", "5555", "5556"}, {"4321", "55", "55"}, {"4321", "5555", "5555"}};
        for (String[] t : tries) {
            for (int i = 0; i < 3; i++) {
                ((EditText) form.getChildAt(i)).setText(t[i]);
            }
            form.getChildAt(3).performClick();
        }
        assertEquals("5555", pin());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void privateSpaceOpensThroughTheLockForAPaidUser() {
        app.getSharedPreferences(CommonData.USER_INFO, 0).edit().putInt(CommonData.USER_VIP, CommonData.VIP_TYPE_YEAR).commit();
        app.getSharedPreferences("lock_app", 0).edit().putString("lockPass_no_username", "2468").commit();
        MainActivity main = start(app);
        tile(main, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("from", 0));
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.priv_sz), ((TextView) lock.findViewById(R.id.title)).getText().toString());
        type(lock, "2468");
        assertEquals("com.galtenor.kxqp.ui.PrivActivity", next(app).getComponent().getClassName());
    }
}
