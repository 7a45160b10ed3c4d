/*
 * Lazily created singleton that holds package names waiting to become the login SDK package.
 * updateLoginSdkPkg checks each pending name against the save path ChannelInfo reports; for each
 * one whose file exists it sets PlatSdk's static login package and version and runs a forced
 * PlatSdk build on that path, then empties the list. needsUpdate always answers false.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.File;
import java.util.ArrayList;

public class StartCheckUtil {
    /**
     * Names waiting for updateLoginSdkPkg; the list is cleared after each pass whether or not any
     * file was found.
     */
    private ArrayList<String> pendingPkgs = new ArrayList<>();
    private static StartCheckUtil instance;

    public static StartCheckUtil getInstance() {
        if (instance == null) {
            synchronized (StartCheckUtil.class) {
                if (instance == null) {
                    instance = new StartCheckUtil();
                }
            }
        }
        return instance;
    }


    public boolean needsUpdate(Context context, GaltenorAppInfo galtenorAppInfo) {
        return false;
    }

    public void updateLoginSdkPkg(Context context, int version) {
        Log.d(TAG, "updateLoginSdkPkg: ");
        if (!pendingPkgs.isEmpty()) {
            ChannelInfo channelInfo = ChannelInfo.getInstance();
            // ChannelInfo is initialised before getSavePath is asked for any package.
            channelInfo.init(context);
            for (String pkg : pendingPkgs) {
                String path = channelInfo.getSavePath(pkg);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    // With several existing files each one overwrites these static fields, so the
                    // last match in list order is what remains.
                    PlatSdk.loginSdkPkg = pkg;
                    PlatSdk.loginSdkVersion = version;
                    Log.d(TAG, "updateLoginSdkPkg: PlatSdk ");
                    Log.d(TAG, "checkPkgUpdate: ret = " + new PlatSdk.Builder().setPath(path).setVersion(version).setForce(true).execute(context));
                }
            }
            pendingPkgs.clear();
        }

    }

    private static final String TAG = "StartCheckUtil";
}
