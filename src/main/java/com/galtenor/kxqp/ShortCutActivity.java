package com.galtenor.kxqp;

import android.app.Activity;
import android.os.Bundle;

import com.galtenor.kxqp.platforms.AppLaunchDispatcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.splash.SplashAdManager;
import com.galtenor.kxqp.ui.InitialData;

/**
 * Opened by a clone's home-screen shortcut, whose intent names the clone (extras packageName, uid
 * and gameType): starts it as a shortcut start, with the shortcut's splash-ad timing.
 */
public class ShortCutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("packageName");
        int uid = getIntent().getIntExtra("uid", 0);
        GaltenorAppInfo appInfo = pkg == null ? null
                : InitialData.getInstance(this).getGaltenorAppInfoArch(getIntent().getIntExtra("gameType", 1), uid, pkg, getIntent().getBooleanExtra("arm64", false));
        if (appInfo == null) {
            finish();
            return;
        }
        AppLaunchDispatcher dispatcher = new AppLaunchDispatcher(this);
        dispatcher.setTimeFlags(SplashAdManager.isAdTime(this, true), false);
        dispatcher.startApp(appInfo, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
