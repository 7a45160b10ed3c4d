package com.galtenor.kxqp;

import android.app.Application;

import com.galtenor.kxqp.swipe.SwipeConfig;

/**
 * The application: makes the application context available to the static helpers.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SwipeConfig.load(this);
        ChannelInfo.initJni(GameJNI.a());
        com.galtenor.kxqp.appmanager.AppInfoManager.getInstance().init(this, this);
    }
}
