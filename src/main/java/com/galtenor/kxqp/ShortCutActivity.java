package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galtenor.kxqp.platforms.AppLaunchDispatcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.SplashShortcutTimeUtil;

/**
 * Opened by a clone's home-screen shortcut, whose intent names the clone (extras packageName and
 * uid): starts it as a shortcut start, with the shortcut's splash-ad timing.
 */
public class ShortCutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("packageName");
        int uid = getIntent().getIntExtra("uid", 0);
        GaltenorAppInfo appInfo = pkg == null ? null
                : InitialData.getInstance(this).getGaltenorAppInfoArch(-1, uid, pkg, getIntent().getBooleanExtra("arm64", false));
        if (appInfo == null) {
            finish();
            return;
        }
        SharedPreferences ads = getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int period = ads.getInt("splash_period_shortcut", 12);
        SplashShortcutTimeUtil.recordShortcutStart(this, period);
        boolean timeOk = SplashShortcutTimeUtil.isShortcutReady(this, period,
                ads.getLong("splash_last_time_shortcut", 0), ads.getInt("splash_pri_minute_shortcut", 0));
        if (timeOk) {
            ads.edit().putLong("splash_last_time_shortcut", System.currentTimeMillis()).apply();
        }
        AppLaunchDispatcher dispatcher = new AppLaunchDispatcher(this);
        dispatcher.setTimeFlags(timeOk, false);
        dispatcher.startApp(appInfo, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
