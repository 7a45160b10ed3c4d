package com.galtenor.kxqp.pay;

import android.content.Context;

/**
 * Upgrades a user whose VIP ran out. The upgrade is the pay server's; this build has no such
 * server, so every request is refused.
 */
public class VipUpgradeManager {

    private static final VipUpgradeManager INSTANCE = new VipUpgradeManager();

    public static VipUpgradeManager getInstance() {
        return INSTANCE;
    }

    public void requestUpgrade(Context context, int from, UpgradeListener listener) {
        listener.onUpgradeFailed();
    }

    public abstract static class UpgradeListener {
        public abstract void onUpgradeSuccess();

        public abstract void onUpgradeFailed();
    }
}
