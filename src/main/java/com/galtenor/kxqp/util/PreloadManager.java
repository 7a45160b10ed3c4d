package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * Updates: the engine's component update plan, and the app's own update check. While a plan is
 * pending and its task not yet applied, a launch waits for it (see AppLaunchDispatcher.launchApp).
 * The component update (DynamicJarUtils) sets no plan, so launches go on at once. The update check
 * asks getUpdateUrl and compares the answer with the installed version.
 */
public class PreloadManager {

    public interface PreloadCallback {
        void onStart();

        void onReady();
    }

    private static PreloadManager sInstance;
    private UpdatePlan plan;
    private PreloadCallback callback;
    private Context context;

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager();
        }
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    public UpdatePlan getUpdatePlan() {
        return plan;
    }

    public void setUpdatePlan(UpdatePlan plan) {
        this.plan = plan;
    }

    public boolean isPending(Context context) {
        return context.getSharedPreferences("platform", Context.MODE_PRIVATE).getBoolean("preload_pending", false);
    }

    public void setPending(Context context, boolean pending) {
        context.getSharedPreferences("platform", Context.MODE_PRIVATE).edit().putBoolean("preload_pending", pending).apply();
    }

    /** Whether the plan's task is queued. */
    public boolean hasTask(String key) {
        return plan != null && key.equals(plan.getTaskKey());
    }

    /** Whether the plan of that version was applied already. */
    public boolean isHandled(Context context, int version) {
        return context.getSharedPreferences("platform", Context.MODE_PRIVATE).getInt("preload_version", 0) >= version;
    }

    public void setCallback(PreloadCallback callback) {
        this.callback = callback;
    }

    public String getUpdateUrl() {
        return CommonData.CHECKVERSIONURL;
    }

    /** The installed version. */
    public int getVersionCode() {
        return DualaidApkInfoUser.getCurrentApkVersion(context);
    }

    public boolean isNewerVersion(int localVersion, int serverVersion) {
        return serverVersion > localVersion;
    }
}
