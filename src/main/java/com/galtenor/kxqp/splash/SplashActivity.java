package com.galtenor.kxqp.splash;

import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.umeng.util.UmengUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PermissionPrivacyDialog;

/**
 * The launcher: asks for the privacy consent on the first start, and on agreeing the channel's
 * customized app; after it, starts analytics and push, asks the server's config and opens the main
 * screen.
 */
public class SplashActivity extends BaseActivity implements PermissionPrivacyDialog.PrivacyDialogCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A type-5 clone's start: the ad first, then SplashAdManager's callback starts the clone.
        if (getIntent().hasExtra("gamelib")) {
            SplashAdManager.getInstance().show(this);
            return;
        }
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
        SwipeConfig.request(getApplicationContext(), CommonData.CUSTOMIZED_APK_URL, "firstStart");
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

    /** A launcher rebuilt (a turn of the phone) asks again from itself: the destroyed one's consent goes. */
    @Override
    protected void onDestroy() {
        PermissionPrivacyDialog.getInstance().dismissDialog3();
        super.onDestroy();
    }

    private void goOn() {
        UmengUtil.init(this, getChannel());
        PushLoader.start(this);
        SwipeConfig.request(getApplicationContext(), CommonData.GLOBAL_CONFIG_URL, "swipe_config");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private String getChannel() {
        return String.valueOf(DualaidApkInfoUser.getApkMainCh(this));
    }
}
