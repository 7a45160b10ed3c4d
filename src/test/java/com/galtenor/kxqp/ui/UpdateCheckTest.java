package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;

/** The update check against the stand-in server, its three outcomes, and update now. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final String checkUrl = CommonData.CHECKVERSIONURL;

    /**
     * The stand-in server answers from this test's folder. FileProvider keeps the roots it read
     * first for the whole run, while each test has its own storage: it reads them again.
     */
    @Before
    public void serveFromFolder() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Files.write(new File(folder.getRoot(), "kxqp-1.1.apk").toPath(), new byte[1572864]);
        System.setProperty("kxqp.updates", folder.getRoot().getPath());
    }

    @After
    public void restoreCheckUrl() {
        CommonData.CHECKVERSIONURL = checkUrl;
    }

    private AboutActivity check(String serverVersionCode) throws Exception {
        Files.write(new File(folder.getRoot(), "version.json").toPath(), ("{\"versionCode\":\"" + serverVersionCode
                + "\",\"versionName\":\"1.1\",\"downloadUrl\":\"kxqp-1.1.apk\",\"content\":\"Faster clones\"}").getBytes("UTF-8"));
        AboutActivity about = AboutTest.openAbout();
        about.findViewById(R.id.rl_update).performClick();
        return about;
    }

    @Test
    public void newerVersionShowsDialogAndBadgeAndUpdateNowInstallsTheDownload() throws Exception {
        AboutActivity about = check("2");
        AboutTest.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_about_yesUpdate) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1(1.5 MB)", ((TextView) dialog.findViewById(R.id.tv_about_updateVersionCode)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_about_updateContent)).getText().toString().startsWith("A new version is ready"));
        TextView badge = about.findViewById(R.id.new_versioncode);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("(V 1.1)", badge.getText().toString());
        assertEquals("HaveNewVersion", shadowOf(about.getApplication()).getBroadcastIntents().get(0).getAction());

        Intent install = updateNow(about, dialog, false);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("/update.apk"));
    }

    /** Taps update now; the test plays the DownloadManager's part, damaging the file if asked. */
    private static Intent updateNow(AboutActivity about, Dialog dialog, boolean damaged) throws Exception {
        dialog.findViewById(R.id.btn_about_yesUpdate).performClick();
        DownloadManager manager = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        long id = about.getSharedPreferences("apk_installer", 0).getLong("download_id", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (damaged) {
            Files.write(target.toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about.getApplication()).getNextStartedActivity();
    }

    @Test
    public void damagedDownloadIsNotInstalled() throws Exception {
        AboutActivity about = check("2");
        AboutTest.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_about_yesUpdate) != null);
        assertEquals(null, updateNow(about, ShadowDialog.getLatestDialog(), true));
        assertEquals("The download is damaged; try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameVersionSaysAlreadyNewest() throws Exception {
        check("1");
        AboutTest.await(() -> "You have the newest version".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverDownSaysNetworkError() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            CommonData.CHECKVERSIONURL = "http://127.0.0.1:" + closed.getLocalPort() + "/chkversion.php";
        }
        check("2");
        AboutTest.await(() -> "Network error, try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
