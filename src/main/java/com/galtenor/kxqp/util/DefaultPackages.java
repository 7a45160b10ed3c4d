package com.galtenor.kxqp.util;

/**
 * The apps the clone space offers first: all supported ones in display order, and those ticked
 * by default in the first-run import.
 */
public class DefaultPackages {

    public static final String[] PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.eg.android.AlipayGphone",
            "com.sina.weibo",
            "com.ss.android.ugc.aweme",
            "com.taobao.taobao",
            "com.whatsapp",
            "org.telegram.messenger",
            "com.facebook.katana",
            "com.instagram.android",
    };

    public static String[] allPackages = PACKAGES;

    public static String[] recommendedPackages = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.whatsapp",
    };
}
