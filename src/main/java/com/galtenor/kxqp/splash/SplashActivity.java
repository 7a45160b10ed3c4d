package com.galtenor.kxqp.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ads.splash.SplashAd;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.umeng.util.UmengUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.PermissionPrivacyDialog;
import com.galtenor.kxqp.util.SplashShortcutTimeUtil;
import com.galtenor.kxqp.util.SplashTimeUtil;

/**
 * The launcher: asks for the privacy consent on the first start; after it starts analytics and
 * push, shows the splash ad when its timing rules allow, then opens the main screen.
 */
public class SplashActivity extends BaseActivity implements PermissionPrivacyDialog.PrivacyDialogCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UmengUtil.preInit(this, getChannel());
        if (PermissionPrivacyDialog.isUserAgreed(this)) {
            goOn();
        } else {
            PermissionPrivacyDialog.getInstance().showPermissionDialog(this, this, null);
        }
    }

    @Override
    public void onAgree() {
        PrefsHelper.putBoolean(this, "user_phone_info", "user_agree_privacy", true);
        goOn();
    }

    /** A refusal gets the second chance; refusing that too leaves the app. */
    @Override
    public void onDisagree() {
        PermissionPrivacyDialog.getInstance().showQuitDialog(this, new PermissionPrivacyDialog.PrivacyDialogCallback() {
            @Override
            public void onAgree() {
                SplashActivity.this.onAgree();
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });
    }

    private void goOn() {
        UmengUtil.init(this, getChannel());
        PushLoader.start(this);
        if (isSplashAdReady()) {
            SplashAd.show(this, new SplashAd.Listener() {
                @Override
                public void onAdDismissed() {
                    openMain();
                }
            });
        } else {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private String getChannel() {
        return String.valueOf(DualaidApkInfoUser.getApkMainCh(this));
    }

    /**
     * A start from a desktop shortcut follows the shortcut rules, any other the normal ones. The
     * period (12 minutes unless the ad settings say otherwise), the protected minutes and the time
     * the splash ad last showed are kept in the ad settings.
     */
    private boolean isSplashAdReady() {
        boolean shortcut = getIntent().getBooleanExtra("fromShortCut", false);
        String suffix = shortcut ? "_shortcut" : "";
        SharedPreferences ads = getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int period = ads.getInt("splash_period" + suffix, 12);
        int priMinute = ads.getInt("splash_pri_minute" + suffix, 0);
        long lastTime = ads.getLong("splash_last_time" + suffix, 0);
        boolean ready;
        if (shortcut) {
            SplashShortcutTimeUtil.recordShortcutStart(this, period);
            ready = SplashShortcutTimeUtil.isShortcutReady(this, period, lastTime, priMinute);
        } else {
            SplashTimeUtil.recordSplashStart(this, period);
            ready = SplashTimeUtil.isSplashReady(this, period, lastTime, priMinute);
        }
        if (ready) {
            ads.edit().putLong("splash_last_time" + suffix, System.currentTimeMillis()).apply();
        }
        return ready;
    }
}
