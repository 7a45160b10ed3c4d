package com.galtenor.kxqp.config;

import java.util.Arrays;
import java.util.List;

/**
 * Apps that are never cloned unless the stored black list ("appsConfig"/"black_list") says
 * otherwise: the store, the system services and the launchers.
 */
public class DefaultBlackList {

    public static String[] packages = {
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.settings",
            "com.android.systemui",
            "com.android.launcher3",
    };

    /** Added to {@link #packages} on the devices GuideAddUtil.updateDefaultBlackList names. */
    public static String[] extraPackages = {
            "com.android.chrome",
            "com.google.android.webview",
    };

    /** Left out of the import dialog while their host app is installed. */
    public static List<String> filterPackages = Arrays.asList(
            "com.tencent.mobileqqi",
            "com.tencent.tim");
}
