package com.galtenor.kxqp.swipe;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.BaseParamsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Iterator;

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

    /**
     * Asks a server's setting of the start ({@link CommonData#GLOBAL_CONFIG_URL}, the config kept in
     * "swipe_config"; {@link CommonData#CUSTOMIZED_APK_URL}, the channel's customized app kept in
     * "firstStart") with the common parameters, AES as the app's requests, and keeps each key of the
     * JSON object that it answers under the same key in {@code prefsName}: a number as int,
     * true/false as boolean, anything else as its text (an object or array as its JSON, as
     * start_app_config is read). A failed request keeps what is stored.
     */
    public static void request(final Context context, String url, final String prefsName) {
        String params = BaseParamsUtil.getInstance().getBaseParams(context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), context);
        HttpClient.getInstance().post(url, AesUtil.encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject answer = new JSONObject(AesUtil.decrypt(response, CommonData.AESKey));
                    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = answer.get(key);
                        if (value instanceof Number) {
                            editor.putInt(key, ((Number) value).intValue());
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else {
                            editor.putString(key, value.toString());
                        }
                    }
                    editor.apply();
                } catch (Exception e) {
                    LogUtil.debug("SwipeConfig", "request " + prefsName + ": " + e);
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug("SwipeConfig", "request " + prefsName + " failed: " + info);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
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
    /** Whether the user centre offers the grid's display styles. */
    public static boolean isStyleSwitchEnabled(Context context) {
        return prefs(context).getBoolean("style_switch", true);
    }

    /** The grid's display style (7: white, else blue). */
    public static int getStyle(Context context) {
        return prefs(context).getInt("style", 0);
    }

    public static void setStyle(Context context, int style) {
        prefs(context).edit().putInt("style", style).apply();
    }

    /** Whether the user centre offers the sign-in page (points.SignInActivity) and its look. */
    public static boolean isSignInEnabled(Context context) {
        return prefs(context).getBoolean("sign_in", false);
    }

    public static boolean isUserGuideEnabled(Context context) {
        return prefs(context).getBoolean("user_guide", true);
    }

    /** Whether More settings shows the auto-start row. */
    public static boolean isAutoActiveVisible(Context context) {
        return prefs(context).getBoolean("auto_active_visible", true);
    }

    public static boolean isChangeIconEnabled() {
        return prefs(getContext()).getBoolean("change_icon", true);
    }

    /** Whether a payer's switches lead to the pay dialog instead of the pay page. */
    public static boolean useVipDialog(Context context) {
        return prefs(context).getBoolean("vip_dialog", false);
    }

    public static boolean shouldSyncVipStatus(Context context) {
        return prefs(context).getBoolean("sync_vip_status", true);
    }
}
