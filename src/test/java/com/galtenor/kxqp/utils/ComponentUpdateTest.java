package com.galtenor.kxqp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.ReflectUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** The component update from the main screen and loading a downloaded SDK jar, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class ComponentUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File components;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = InitialData.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        components = folder.newFolder("components");
        System.setProperty("kxqp.components", components.getPath());
    }

    /** A jar holding one class, {@code name}, compiled here. */
    private byte[] sdkJar(String name) throws Exception {
        File src = folder.newFolder();
        int dot = name.lastIndexOf('.');
        File java = new File(src, name.substring(dot + 1) + ".java");
        Files.write(java.toPath(), ("package " + name.substring(0, dot) + "; public class " + name.substring(dot + 1)
                + " { public String toString() { return \"sdk\"; } }").getBytes(StandardCharsets.UTF_8));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals(0, javac.run(null, null, null, "-d", src.getPath(), java.getPath()));
        String entry = name.replace('.', '/') + ".class";
        return zip(entry, Files.readAllBytes(new File(src, entry).toPath()));
    }

    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private File data(String path) {
        return new File(app.getApplicationInfo().dataDir, path);
    }

    /** The main screen starts CKService, which asks the server and downloads what is newer. */
    private void startAndRunCheck() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !CKService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        Robolectric.buildService(CKService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void newerSdkComponentIsResumedUnpackedRecordedAndLoaded() throws Exception {
        byte[] jar = sdkJar("com.example.bd.BdSdk");
        byte[] padding = new byte[1100 * 1024];
        new Random(1).nextBytes(padding);
        // Over 1 MB: a component still downloads off Wi-Fi.
        byte[] zip = zip("bd.jar", jar, "bd.res", padding);
        Files.write(new File(components, "bd_jar-60.zip").toPath(), zip);
        File partial = data("apk/bd.zip.dload");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(zip, zip.length / 3));

        startAndRunCheck();
        await(() -> "8".equals(PrefsHelper.getString(app, "platform", "update_info", "0")));

        assertArrayEquals(zip, Files.readAllBytes(data("apk/bd.zip").toPath()));
        assertArrayEquals(jar, Files.readAllBytes(data(".platformcache/tmp/bd/bd.jar").toPath()));
        assertFalse(partial.exists());
        assertEquals(60, ChannelInfo.getJarVersionCode(app, "bd"));

        // Loading the jar: the recorded download is the copy loaded into the app's class loader.
        assertEquals(data(".platformcache/tmp/bd/bd.jar").getPath(), InitialData.loadAssetJar(app, "bd", null));
        InitialData.getInstance(app).loadDynamicJar("bd", "com.example.bd.BdSdk");
        Class<?> sdk = ReflectUtil.loadClass("com.example.bd.BdSdk");
        assertNotNull(sdk);
        assertEquals("sdk", sdk.newInstance().toString());
        assertEquals(sdk, Class.forName("com.example.bd.BdSdk", true, app.getClassLoader()));
    }

    @Test
    public void checkRecordsAnApkOfferAndNothingWithoutOne() throws Exception {
        Files.write(new File(components, "apk-1.apk").toPath(), new byte[10]);
        assertTrue(DynamicJarUtils.queryUpdateInfo(app, 5000, 5000, 0).isEmpty());
        assertEquals("", PrefsHelper.getString(app, "updateInfo", "updateInfo", null));

        byte[] apk = new byte[10];
        Files.write(new File(components, "apk-2.apk").toPath(), apk);
        List<UpdateInfo> infos = DynamicJarUtils.queryUpdateInfo(app, 5000, 5000, 0);
        assertEquals(1, infos.size());
        UpdateInfo info = infos.get(0);
        assertEquals("2", info.version);
        assertEquals("a63c90cc3684ad8b0a2176a6a8fe9005", info.md5);
        assertEquals("type=apk;force=false;url=" + info.url + ";version=2;size=10;md5=" + info.md5 + ";",
                PrefsHelper.getString(app, "updateInfo", "updateInfo", null));
        assertEquals("2", PrefsHelper.getString(app, "prompt", "lastSdkVersion", null));
    }

    @Test
    public void oldSdkJarsAfterAnAppUpgradeAreRefused() throws Exception {
        File jar = data(".platformcache/tmp/bd/bd.jar");
        jar.getParentFile().mkdirs();
        Files.write(jar.toPath(), sdkJar("com.example.old.OldSdk"));
        ComponentUpdater.getInstance().onJarUpdated("55", "bd");
        // A fresh install takes any version.
        assertTrue(InitialData.checkJarVersion(app, "bd"));

        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        pi.setLongVersionCode(2);
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertFalse(InitialData.checkJarVersion(app, "bd"));
        InitialData.getInstance(app).loadDynamicJar("bd", "com.example.old.OldSdk");
        assertNull(ReflectUtil.loadClass("com.example.old.OldSdk"));
        assertTrue(InitialData.checkJarVersion(app, "zm_unknown"));

        ComponentUpdater.getInstance().onJarUpdated("56", "bd");
        assertTrue(InitialData.checkJarVersion(app, "bd"));
        // Every GDT variant goes by the version recorded for gdtnew.
        ComponentUpdater.getInstance().onJarUpdated("84", "gdtnew");
        assertTrue(InitialData.checkJarVersion(app, "gdtTemplet"));
        // UnionPay, loaded with a Confuseable: 6 in this main build.
        ComponentUpdater.getInstance().onJarUpdated("5", "yinLianPay");
        assertFalse(InitialData.checkYinLianJar(app, "yinLianPay"));
        ComponentUpdater.getInstance().onJarUpdated("6", "yinLianPay");
        assertTrue(InitialData.checkYinLianJar(app, "yinLianPay"));
    }
}
