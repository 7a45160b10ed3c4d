/*
 * Click handler for a grid entry that opens the privileged lock-app screen for paying or VIP users
 * and otherwise sends the user to an upgrade request or the VIP purchase page. A click first ends
 * delete mode if it is active, and is dropped if StoreUtil reports editing or if it comes within
 * 300 ms of the previous click. Users with a free flag and a pending upgrade go through
 * VipUpgradeManager with AppShortcutGridAdapter$38$1, which replays the click on success or calls
 * openVipPage on failure.
 */
package com.galtenor.kxqp.platforms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.VipUpgradeManager;
import com.galtenor.kxqp.pay.ali.AesUtil;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.sdk.DataReporter;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.LockAwareContext;
import com.galtenor.kxqp.util.ActionStatsHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.StoreUtil;

class AppShortcutGridAdapter$38 implements View.OnClickListener {
    final  AppShortcutGridAdapter adapter;

    AppShortcutGridAdapter$38(AppShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Reports two stats events, then starts NewPayVipActivity or PayMoreCountsActivity depending
     * on SwipeConfig.useNewPayVip, always with showShare set to true.
     */
    final void openVipPage() {
        Intent intent = new Intent();
        ActionStatsHelper.getInstance().report(adapter.mContext, 4);
        DataReporter.getInstance().newEvent().setCode(64000).setAction(4).build().send(adapter.mContext);
        intent.setClass(adapter.mContext, SwipeConfig.useNewPayVip(adapter.mContext) ? NewPayVipActivity.class : PayMoreCountsActivity.class);
        intent.putExtra("showShare", true);
        intent.setFlags(268435456);
        adapter.mContext.startActivity(intent);
    }

    @Override
    public void onClick(final View view) {
        // In delete mode a click only leaves that mode, tells a LockAwareContext, and redraws the
        // grid; it opens nothing.
        if (adapter.isDeleState) {
            adapter.isDeleState = false;
            if (adapter.mContext instanceof LockAwareContext) {
                ((LockAwareContext) adapter.mContext).onDeleteStateChanged(false);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        if (StoreUtil.checkEditing(adapter.mContext)) {
            return;
        }

        //屏蔽连续点击
        adapter.antiDoubleClick[0] = adapter.antiDoubleClick[1];
        adapter.antiDoubleClick[1] = System.currentTimeMillis();
        // Slot 0 holds the previous click time and slot 1 the current one; clicks at 1000 and 1200
        // ms give 200 < 300, so the second returns. Ignored clicks still update slot 1, so a burst
        // of clicks each under 300 ms apart stays ignored.
        if (adapter.antiDoubleClick[1] - adapter.antiDoubleClick[0] < 300) {
            return;
        }

        // Any one of the four paid or VIP checks is enough to open the lock screen.
        if (AesUtil.isPaid(adapter.mContext) || CyclePayUtil.isVip(adapter.mContext) || CyclePayUtil.isSuperVip(adapter.mContext)
                || AesUtil.hasPaidPrivilege(adapter.mContext)) {
            // The implicit action is limited to this app's own package and carries the target
            // activity name and from=1.
            Intent intent = new Intent("show_lock_app");
            if (Build.VERSION.SDK_INT >= 4) {
                intent.setPackage(adapter.mContext.getPackageName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
            intent.putExtras(bundle);
            intent.putExtra("from", 1);
            intent.setFlags(268435456);
            adapter.mContext.startActivity(intent);
            return;

        }
        boolean freeFlag = PrefsHelper.getInstance().hasFreeFlag(adapter.mContext);
        LogUtil.debug("AppShortcutGridAdapter", "onSingleClick: vip=" + CyclePayUtil.getVipState(adapter.mContext, true));
        // Uses the same free-flag and upgrade test as the other grid handler, but passes request
        // type 2.
        if (freeFlag && CyclePayUtil.needsUpgrade(adapter.mContext, false)) {
            VipUpgradeManager.getInstance().requestUpgrade(adapter.mContext, 2, new AppShortcutGridAdapter$38$1(this, view));
        } else {
            openVipPage();
        }
    }
}
