/*
 * Starts the Umeng analytics SDK with the app key and message secret returned by AvdIdManager, at
 * most once per process. Process-kill events are forwarded only after that start has completed.
 * preInit and init both stop early when the key is empty.
 */
package com.galtenor.kxqp.umeng.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdIdManager;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengUtil {
    private static final String TAG = "UmengUtil";
    public static String APP_KEY = "";//友盟APPKEY
    public static String messageSecret;//友盟消息AppSecret
    /**
     * Set only after UMConfigure.init has run, so a null context or an empty key leaves it false
     * and a later init call can try again.
     */
    private static boolean mHasInit = false;

    public static void init(Context context, String channel) {
        Log.d(TAG, "init: " + mHasInit + ", " + channel);
        if (context == null || mHasInit) {
            return;
        }
        // Index 0 holds the app key and index 1 the message secret.
        String[] ummengAppKey = AvdIdManager.getUMengAppKey(context);
        APP_KEY = ummengAppKey[0];
        messageSecret = ummengAppKey[1];
        Log.d(TAG, "init: " + APP_KEY);
        if (TextUtils.isEmpty(APP_KEY)) {
            return;
        }
        // Consent is reported as granted before the SDK is initialised.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context.getApplicationContext(), APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        Bundle bundle = new Bundle();
        bundle.putBoolean("mCallNativeDefaultHandler", true);
        CrashApi.getInstance().updateCustomInfo(bundle);
        mHasInit = true;
        Log.d(TAG, "init: end");
    }

    public static void onKillProcess (Context context) {
        if (mHasInit) {
            MobclickAgent.onKillProcess(context);
        }
    }

    public static void preInit(Context context, String channel) {
        Log.d(TAG, "preInit: ");
        String[] ummengAppKey = AvdIdManager.getUMengAppKey(context);
        APP_KEY = ummengAppKey[0];
        if (TextUtils.isEmpty(APP_KEY)) {
            return;
        }
        // Unlike init, this neither sets mHasInit nor reads the message secret, so init still has
        // to run for onKillProcess to forward anything.
        UMConfigure.preInit(context.getApplicationContext(), APP_KEY, channel);
        Log.d(TAG, "preInit: end");
    }
}
