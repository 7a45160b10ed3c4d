package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;

/**
 * The About page's hidden taps for testers: the build's identity, and the switches to the test
 * servers that CommonData holds.
 */
public class DevModeHelper {

    /** Shows the version, the channel and the first installed version. */
    public static void onVersionTapped(Context context) {
        String text = context.getString(R.string.dev_build_info, DualaidApkInfoUser.getApkVersionName(context),
                DualaidApkInfoUser.getCurrentApkVersion(context), DualaidApkInfoUser.getApkMainCh(context),
                DualaidApkInfoUser.getApkSubCh(context), DualaidApkInfoUser.getFirstApkVersion(context));
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Points the config, pay and sign-in requests at the test servers. */
    public static void onLogoTapped(Activity activity) {
        CommonData.changeSwitchTestUrl();
        CommonData.changeSwitchTestUrlMjb();
        CommonData.ChangeDebugPayUrl();
        Toast.makeText(activity, R.string.dev_test_servers, Toast.LENGTH_SHORT).show();
    }

    /** Points the update check at the test server. */
    public static void onTopTapped(Activity activity) {
        CommonData.changeSwitchTestUrlMain();
        Toast.makeText(activity, R.string.dev_test_update, Toast.LENGTH_SHORT).show();
    }
}
