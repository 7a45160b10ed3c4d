/*
 * Upgrade listener for the lock-app grid click: on success it replays the click on the stored view
 * 16 ms later through the adapter's handler, so the click is handled again from the start; on
 * failure it posts the outer handler's openVipPage.
 */
package com.galtenor.kxqp.platforms;

import android.view.View;

import com.galtenor.kxqp.pay.VipUpgradeManager;
import com.galtenor.kxqp.util.LogUtil;

class AppShortcutGridAdapter$38$1 extends VipUpgradeManager.UpgradeListener {
    final AppShortcutGridAdapter$38 outer;
    final View clickedView;

    AppShortcutGridAdapter$38$1(AppShortcutGridAdapter$38 outer, View view) {
        this.outer = outer;
        this.clickedView = view;
    }

    @Override
    public void onUpgradeSuccess() {
        LogUtil.debug("AppShortcutGridAdapter", "onUpgradeSuccess: ");
        outer.adapter.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The replayed click goes through the outer handler's 300 ms double-click check
                // again.
                clickedView.performClick();
            }
        }, 16);
    }

    @Override
    public void onUpgradeFailed() {
        outer.adapter.mHandler.post(new Runnable() {
            @Override
            public void run() {
                outer.openVipPage();
            }
        });
    }

}
