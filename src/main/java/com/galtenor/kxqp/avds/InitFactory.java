package com.galtenor.kxqp.avds;

/**
 * The asset file a bundled SDK component ships in; "" when the component is not bundled.
 */
public class InitFactory {

    public static String getSdkAssetFileName(String id) {
        return "alipay".equals(id) ? "yap.cfg" : id + ".jar";
    }
}
