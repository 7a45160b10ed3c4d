package com.galtenor.kxqp.utils;

import android.content.Context;

import com.galtenor.kxqp.ChannelInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.swipe.SwipeConfig;

/**
 * Takes a component that DynamicJarUtils unpacked into .platformcache/tmp/&lt;name&gt;/: records its
 * version where the next update check and the loaders read it, and has the engine load the new
 * engine parts.
 */
public class ComponentUpdater {

    private static final ComponentUpdater INSTANCE = new ComponentUpdater();

    public static ComponentUpdater getInstance() {
        return INSTANCE;
    }

    /** The engine (vm.zip): the parent component, whose version the check sends as compver. */
    public void onVmUpdated(String version) {
        Context context = SwipeConfig.getContext();
        DynamicJarUtils.saveCompVersion(context, version);
        PlatSdk.getInstance().reload(context);
    }

    /** The main component, whose version the check sends as mainver (DualaidApkInfoUser.getMainVersion). */
    public void onMainUpdated(String version) {
        Context context = SwipeConfig.getContext();
        PrefsHelper.putInt(context, "platform", "main_version", Integer.parseInt(version));
        PlatSdk.getInstance().reload(context);
    }

    /** An SDK jar: InitialData.loadAssetJar prefers it over an older bundled copy. */
    public void onJarUpdated(String version, String comp) {
        ChannelInfo.saveJarVersion(SwipeConfig.getContext(), version, comp);
    }
}
