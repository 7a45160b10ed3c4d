package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.spush.PushMessageManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.FileCopier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app-wide state of the clone space and its helpers: paths, icons, installed packages and
 * the link to the engine.
 */
public class ChannelInfo {

    private static final ChannelInfo INSTANCE = new ChannelInfo();
    private static volatile boolean appInfoReady;
    private static volatile boolean active;
    private static Object engine;
    private static volatile boolean pluginReady;
    private Context context;

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /** Initialises with the application context kept by SwipeConfig. */
    public static void init() {
        INSTANCE.init(SwipeConfig.getContext());
    }

    /** The application context, once init ran. */
    public static Context getContext() {
        return INSTANCE.context;
    }

    public static boolean isInitialized() {
        return INSTANCE.context != null;
    }

    /** Keeps the engine handle that GameJNI hands out. */
    public static void initJni(Object handle) {
        engine = handle;
    }

    /** A content: uri of a file under the app's data dir, through the manifest's FileProvider. */
    public static android.net.Uri getUriForFile(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** The APK of the installed package, or "" when it is not installed. */
    public String getSavePath(String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return "";
        }
    }

    /** The engine's settings file for one package. */
    public String getConfigPath(String pkg) {
        return getBasePath(context) + "game_res/3rd/conf/" + pkg + ".conf";
    }

    /** Whether the engine is loaded: GameJNI handed out its handle. */
    public static boolean isPtLoaded() {
        return engine != null;
    }

    /** Installs the package in the engine's first space before its first start. */
    public void prepareApp(String pkg) {
        PlatSdk.prepareApp(context, pkg, 0);
    }

    /** The app that a share of {@code type} goes to: 1, 2 WeChat, 3 QQ, 4 QZone; null for others. */
    public static String getPackageByType(int type) {
        switch (type) {
            case 1:
            case 2:
                return "com.tencent.mm";
            case 3:
                return "com.tencent.mobileqq";
            case 4:
                return "com.qzone";
            default:
                return null;
        }
    }

    /** The share type whose app is {@code pkg} (getPackageByType's), or -1 for any other app. */
    public static int getVirtualId(String pkg) {
        for (int type = 1; type <= 4; type++) {
            if (android.text.TextUtils.equals(getPackageByType(type), pkg)) {
                return type;
            }
        }
        return -1;
    }

    /** Whether the engine is loaded and its view of the packages too, so that the spaces can be queried. */
    public static boolean isPluginReady() {
        return pluginReady && isPtLoaded();
    }

    /** Loads the engine and its view of the installed packages. */
    public void initPlugin(Context context) {
        init(context);
        if (!isPtLoaded()) {
            initJni(GameJNI.a());
        }
        android.app.Application app = (android.app.Application) context.getApplicationContext();
        com.galtenor.kxqp.appmanager.AppInfoManager.getInstance().init(app, app);
        pluginReady = true;
    }

    /** A clone's icon as the engine draws it: the stand-in engine adds no frame. */
    public static Bitmap decorateIcon(Bitmap icon, int uid, Context context) {
        return icon;
    }

    /** A copy of the icon with the space's number in a circle at its top right. */
    public static Bitmap addUidMark(Bitmap icon, int number, Context context) {
        if (icon == null) {
            return null;
        }
        Bitmap marked = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        float r = marked.getWidth() / 6f;
        paint.setColor(0xFFE53935);
        canvas.drawCircle(marked.getWidth() - r, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(r * 1.4f);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        canvas.drawText(String.valueOf(number), marked.getWidth() - r, r * 1.5f, paint);
        return marked;
    }

    /** The installed app's category as the system gives it (ApplicationInfo.category), or -1. */
    public int getCategory(String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).category;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the channel shows the VIP-rights page again after it was left (prefs appsConfig/vip_page). */
    public boolean isVipPageEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "appsConfig", "vip_page", true);
    }

    /** How many clones the engine holds. */
    public static int getMultiAppCount(Context context) {
        return PlatSdk.getCloneCount(context);
    }

    /** Installs the added package in the engine's first space. */
    public void onGameAdded(Context context, String pkg) {
        PlatSdk.prepareApp(context, pkg, 0);
    }

    /** Whether the package has engine settings to apply. */
    public boolean configGame(String pkg, Context context) {
        return new File(getConfigPath(pkg)).exists();
    }

    /** Has the engine read the settings again. */
    public void applyConfig(Context context) {
        PlatSdk.getInstance().reload(context);
    }

    public String getJarVersion(String id) {
        return String.valueOf(getJarVersionCode(context, id));
    }

    public static int getJarVersionCode(Context context, String id) {
        return PrefsHelper.getInt(context, "platform", id + "_jar_version", 0);
    }

    public static void saveJarVersion(Context context, String version, String id) {
        PrefsHelper.putInt(context, "platform", id + "_jar_version", Integer.parseInt(version));
    }

    public static boolean isAppInfoReady() {
        return appInfoReady;
    }

    public static void setAppInfoReady(boolean ready) {
        appInfoReady = ready;
    }

    /** Whether one of the app's screens is in front. */
    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app itself and its 64-bit helper are never offered as clones. */
    public static ArrayList<String> getExcludedPackages(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getPackageName());
        list.add(context.getPackageName() + ".b64");
        return list;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
        return new BitmapDrawable(context.getResources(), drawableToBitmap(drawable));
    }

    /** Writes the bitmap as a PNG file, making its folder. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether the file is still being downloaded: its partial copy {@code <path>.dload} exists. */
    public static boolean isDownloadBottom(String path) {
        return path != null && new File(path + ".dload").exists();
    }

    public static boolean isArm64Available() {
        return DeviceInfo.isSupported();
    }

    /** Whether Google services are on the device for the clones to use. */
    public boolean isGmsEnabled(Context context) {
        return isInstalled(context, "com.google.android.gms");
    }

    /** Whether the app is built against Google services (it names their version in its meta-data). */
    public boolean needsGms(String pkg, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.containsKey("com.google.android.gms.version");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Google-services question is asked before a start in speed mode, unless the user said not
     * to remind for that app, when the app needs the services and the device has them.
     */
    public static boolean needShowGmsDialog(Context context, GaltenorAppInfo appInfo) {
        android.content.SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String pkg = appInfo.getAppPackageName();
        return sp.getBoolean("speed_mode_on", false) && !sp.getBoolean(pkg + "_never_remind", false)
                && INSTANCE.isGmsEnabled(context) && INSTANCE.needsGms(pkg, context);
    }

    /** Draws {@code front} over {@code back}, scaled to the back's size. */
    public Bitmap combineBitmaps(Bitmap back, Bitmap front) {
        Bitmap result = back.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(Bitmap.createScaledBitmap(front, back.getWidth(), back.getHeight(), true), 0, 0, null);
        return result;
    }

    /** The main build's channel and sub-channel. */
    private static final int CHANNEL_ID = 1;
    private static final int SUB_CHANNEL_ID = 0;

    /** Whether a guest (not signed in) may hold VIP; in this main build VIP belongs to an account. */
    public static boolean isGuestVipEnabled(Context context) {
        return false;
    }

    public int getChannelId() {
        return CHANNEL_ID;
    }

    public int getSubChannelId() {
        return SUB_CHANNEL_ID;
    }

    /** Total memory in MB, "" when unknown. */
    public String getMemInfo() {
        Context context = com.galtenor.kxqp.swipe.SwipeConfig.getContext();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /** Adds the app-version parameters that every request carries. */
    public JSONObject addCommonParams(Context context, JSONObject params) throws JSONException {
        params.put("pkgName", context.getPackageName());
        params.put("vercode", com.galtenor.kxqp.info.DualaidApkInfoUser.getCurrentApkVersion(context));
        return params;
    }

    public void copyFile(File src, File dst) throws IOException {
        if (!FileCopier.copyFile(src.getAbsolutePath(), dst.getAbsolutePath())) {
            throw new IOException("copy failed: " + src);
        }
    }

    /** Copies the installed app's APK; false when it is not installed. */
    public boolean copyApk(String pkg, String dest) {
        String apk = getSavePath(pkg);
        return !apk.isEmpty() && FileCopier.copyFile(apk, dest);
    }

    /** The file's MD5 as lower-case hex, or null when it can't be read. */
    public String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A tap on the notification of push message {@code index}: the message is read. */
    public static void onNotificationClicked(Context context, String type, int index) {
        PushMessageManager.getInstance().setRead(context, index);
    }
}
