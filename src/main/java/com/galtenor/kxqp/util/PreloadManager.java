package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * The engine's component update plan. While a plan is pending and its task not yet applied, a
 * launch waits for it (see AppLaunchDispatcher.launchApp). The component update (DynamicJarUtils)
 * sets no plan, so launches go on at once.
 */
public class PreloadManager {

    public interface PreloadCallback {
        void onStart();

        void onReady();
    }

    private static PreloadManager sInstance;
    private UpdatePlan plan;
    private PreloadCallback callback;

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager();
        }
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
}
