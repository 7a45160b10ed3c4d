package com.galtenor.kxqp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.DownProgress;
import com.galtenor.kxqp.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The app's own APK download with its progress dialog, and NoticeDialogUtil's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private final byte[] apk = new byte[300 * 1024];

    /** The stand-in server offers version 2 (this build is 1), with its APK. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new Random(2).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "kxqp-2.apk").toPath(), apk);
        Files.write(new File(folder.getRoot(), "version.json").toPath(), ("{\"versionCode\":\"2\",\"versionName\":\"2.0\","
                + "\"downloadUrl\":\"kxqp-2.apk\",\"content\":\"Faster clones\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("kxqp.updates", folder.getRoot().getPath());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen's offer of the newer APK: the dialog that shows the server's text. */
    private static Dialog offer() throws InterruptedException {
        await(() -> offerShown() != null);
        return offerShown();
    }

    private static Dialog offerShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ViewGroup content = d.findViewById(R.id.fl_content);
            if (d.isShowing() && content != null && content.getChildCount() > 0
                    && "Faster clones".equals(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** The next request to the download service, or null. */
    private Intent downloadRequest() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ((app.getPackageName() + ".action.dcomp").equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void newerApkIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        offer().findViewById(R.id.tv_right).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        DownProgress bar = progress.findViewById(R.id.downPrg);

        Intent request = downloadRequest();
        assertEquals("kxqp-2.apk", request.getStringExtra("filename"));
        // The permission requests of the main screen are the start's, not the update's.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        Robolectric.buildService(CKService.class, request).create().startCommand(0, 1);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(100, bar.getProgress());
        assertEquals("300KB/0.3MB", ((TextView) progress.findViewById(R.id.down_text)).getText().toString());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.galtenor.kxqp.fileprovider/data" + new File(DownProgressDialogUtil.getApkDir(app), "kxqp-2.apk"), install.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(DownProgressDialogUtil.getApkDir(app), "kxqp-2.apk").toPath()));
    }

    @Test
    public void stalledDownloadOffersARetry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:1/kxqp-2.apk";
        new DownProgressDialogUtil().download(activity, url);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(downloadRequest());
        Intent step = new Intent(app.getPackageName() + ".download.progress")
                .putExtra("progress", 30).putExtra("urlpath", url).putExtra("filename", "kxqp-2.apk").putExtra("size", "1048576");
        app.sendBroadcast(step);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());

        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(activity.getString(R.string.retry_download), ((TextView) retry.findViewById(R.id.tv_right)).getText().toString());
        retry.findViewById(R.id.tv_right).performClick();
        assertFalse(retry.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(downloadRequest());
    }

    @Test
    public void noticeDialogsLaterAndDontRemind() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog offer = offer();
        offer.findViewById(R.id.tv_left).performClick();
        assertFalse(offer.isShowing());
        assertNull(downloadRequest());

        final AtomicBoolean checked = new AtomicBoolean();
        final AtomicBoolean right = new AtomicBoolean();
        Dialog d = NoticeDialogUtil.createDialog(main, true, "Tips", true, "Left", "Right", new NoticeDialogUtil.ButtonListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
            }

            @Override
            public void onRightClick(Dialog dialog) {
                right.set(true);
            }
        }, true, checked::set);
        d.show();
        assertEquals(View.GONE, d.findViewById(R.id.tv_left).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_checkbox).getVisibility());
        ((CheckBox) d.findViewById(R.id.cb_noToast)).setChecked(true);
        assertTrue(checked.get());
        d.findViewById(R.id.tv_right).performClick();
        assertTrue(right.get());
        assertNull(NoticeDialogUtil.createDialog(main, "", false, "Left", "Right", null));
    }
}
