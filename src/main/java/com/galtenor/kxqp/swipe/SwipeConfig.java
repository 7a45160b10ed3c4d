package com.galtenor.kxqp.swipe;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.google.gson.Gson;

/**
 * The app's configuration flags, and the application context they are read with.
 */
public class SwipeConfig {

    private static Context appContext;

    /** Keeps the application context; the Application calls it first. */
    public static void load(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** Whether external storage may be read ({@code readOnly}) or also written. */
    public static boolean checkStoragePermission(Context context, boolean readOnly) {
        String permission = readOnly ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The flags are read from storage at each call; this only renews the context. */
    public static void refresh(Context context) {
        load(context);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("swipe_config", Context.MODE_PRIVATE);
    }

    /** -1 while no fix applies. */
    public static int getSwipeFixState(Context context) {
        return prefs(context).getInt("swipe_fix_state", -1);
    }

    public static int getSwipeStyle(Context context) {
        return prefs(context).getInt("swipe_style", -1);
    }

    public static int getSwipeLevel(Context context) {
        return prefs(context).getInt("swipe_level", -1);
    }

    /** 93 is the platform build, whose add screen recommends the apps of the other spaces. */
    public static int getGameType(Context context) {
        return prefs(context).getInt("game_type", 0);
    }

    public static int getGameMode(Context context) {
        return prefs(context).getInt("game_mode", 0);
    }

    public static int getGameFlag(Context context) {
        return prefs(context).getInt("game_flag", -1);
    }

    /** Whether the ROM's app-list permission is checked before the add screen reads the apps. */
    public static boolean isAppListCheckEnabled(Context context) {
        return prefs(context).getBoolean("app_list_check", false);
    }

    public static boolean isTipEnabled(Context context) {
        return prefs(context).getBoolean("tip_enabled", false);
    }

    /** Whether the first-run import ticks one recommended app instead of three. */
    public static boolean isSingleRecommend(Context context) {
        return prefs(context).getBoolean("single_recommend", false);
    }

    public static boolean isFreeVersion(Context context) {
        return prefs(context).getBoolean("free_version", false);
    }

    public static boolean shouldShowProDialog(Context context) {
        return prefs(context).getBoolean("show_pro_dialog", false);
    }

    /** Which pay page opens: the new VIP page, or the older counts page. */
    public static boolean useNewPayVip(Context context) {
        return prefs(context).getBoolean("new_pay_vip", true);
    }

    /** Whether an unpaid user may take the feed's ads away by a task instead of paying. */
    public static boolean canRemoveAdByTask(Context context) {
        return prefs(context).getBoolean("remove_ad_by_task", false);
    }

    /** The display value that full-screen pages are laid out with. */
    public static int getDisplayValue(Context context) {
        return prefs(context).getInt("display_value", 0);
    }

    /** Whether the price cards show the total and the bold per-month or per-day price. */
    public static boolean isPaySumStyle(Context context) {
        return prefs(context).getBoolean("pay_sum_style", false);
    }

    /** The special-app tips, as the server's JSON stored under "start_app_config"; null when none. */
    public static StartAppConfigBean getStartAppConfig(Context context) {
        String json = prefs(context).getString("start_app_config", null);
        return json == null ? null : new Gson().fromJson(json, StartAppConfigBean.class);
    }

    /** The tips already handled; never null. */
    public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
        String json = prefs(context).getString("used_start_app_config", null);
        UsedStartAppConfigBean bean = json == null ? null : new Gson().fromJson(json, UsedStartAppConfigBean.class);
        return bean == null ? new UsedStartAppConfigBean() : bean;
    }

    public static void saveUsedStartAppConfig(Context context, UsedStartAppConfigBean bean) {
        prefs(context).edit().putString("used_start_app_config", new Gson().toJson(bean)).apply();
    }

    /** How many apps an unpaid user may keep in the grid. */
    public static int getFreeAppLimit(Context context) {
        return prefs(context).getInt("free_app_limit", 2);
    }

    /** How the main screen shows the apps: 0 the grid. */
    public static int getSwipeMode(Context context) {
        return prefs(context).getInt("swipe_mode", 0);
    }

    /** The A/B test group the server put this device in; 0 for none. */
    public static int getAbTest(Context context) {
        return prefs(context).getInt("ab_test", 0);
    }

    /** Whether a change of the VIP state is broadcast to the app's other parts (update_vip_status). */
    public static boolean shouldSyncVipStatus(Context context) {
        return prefs(context).getBoolean("sync_vip_status", true);
    }
}
