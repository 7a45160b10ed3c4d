package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Jobs 1 and 3: the About page, its links and its hidden taps. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Map<Field, Object> servers = new HashMap<>();

    /** The hidden taps switch CommonData's servers; each test gets them back as they were. */
    @Before
    public void keepServers() throws Exception {
        for (Field field : CommonData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                servers.put(field, field.get(null));
            }
        }
    }

    @After
    public void restoreServers() throws Exception {
        for (Map.Entry<Field, Object> entry : servers.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    static AboutActivity openAbout() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("show_about").setPackage(app.getPackageName());
        String screen = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(AboutActivity.class.getName(), screen);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private static Intent clickAndGetStarted(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    private static void tapThrice(AboutActivity about, int id) {
        for (int i = 0; i < 3; i++) {
            about.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersionAndCompanyAndOpensItsPages() {
        AboutActivity about = openAbout();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_company).getVisibility());

        Intent agreement = clickAndGetStarted(about, R.id.tv_protocol);
        assertEquals(AliWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(CommonData.APP_SERVICE_PROTOCOL_URL, agreement.getStringExtra("click_url"));
        Intent privacy = clickAndGetStarted(about, R.id.tv_privacy);
        assertEquals(CommonData.PRIVACY_URL, privacy.getStringExtra("click_url"));
        assertEquals("privacy", privacy.getStringExtra("from"));

        assertEquals(HelpCenterActivity.class.getName(), clickAndGetStarted(about, R.id.textView_help_feedback).getComponent().getClassName());
        assertEquals(ContactActivity.class.getName(), clickAndGetStarted(about, R.id.tv_contact).getComponent().getClassName());
        assertEquals("market://details?id=" + about.getPackageName(), clickAndGetStarted(about, R.id.textView_grade).getDataString());
        about.findViewById(R.id.tv_offical).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("download_qrcode").isAdded());
    }

    @Test
    public void threeQuickTapsOnVersionLogoAndTopActAsTheDeveloperHelperSays() {
        AboutActivity about = openAbout();
        tapThrice(about, R.id.tv_version);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Version 1.0 (1)"));

        about = openAbout();
        String configUrl = CommonData.GLOBAL_CONFIG_URL;
        tapThrice(about, R.id.iv_logo);
        assertNotEquals(configUrl, CommonData.GLOBAL_CONFIG_URL);
        assertEquals("Switched to the test servers", ShadowToast.getTextOfLatestToast());

        about = openAbout();
        String checkUrl = CommonData.CHECKVERSIONURL;
        tapThrice(about, R.id.top);
        assertNotEquals(checkUrl, CommonData.CHECKVERSIONURL);
    }

    /** Waits for the app's background work, letting the main thread run meanwhile. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appNameTapsWriteTheTestGroupAndLongPressDumpsTheData() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = openAbout();
        tapThrice(about, R.id.tv_app_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText(" B ");
        dialog.findViewById(R.id.tv_ok).performClick();
        File config = new File(Environment.getExternalStorageDirectory(), "." + about.getPackageName() + "/.test.cfg");
        await(() -> !dialog.isShowing());
        assertEquals("B", new String(Files.readAllBytes(config.toPath()), "UTF-8"));

        about.getSharedPreferences("dump_me", 0).edit().putString("k", "v").commit();
        about.findViewById(R.id.textView_grade).performLongClick();
        File dumped = new File(Environment.getExternalStorageDirectory(), "." + about.getPackageName() + "/dump/shared_prefs/dump_me.xml");
        await(dumped::isFile);
    }
}
