/*
 * Click handler for a grid item that either opens the pro dialog for the given list or, failing
 * that, tries a VIP upgrade and falls back to a deny dialog. The upgrade is only requested when
 * the user already holds a free flag in PrefsHelper and CyclePayUtil reports that an upgrade is
 * needed. A confirmed free flag from the deny dialog, or a VIP state after upgrade, sets the free
 * flag and refreshes the adapter's fragment, data first and views second. Upgrade callbacks do
 * their work in runnables posted to adapter.mHandler.
 */
package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.view.View;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.pay.CyclePayUtil;
import com.galtenor.kxqp.pay.VipUpgradeManager;
import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.ui.dialog.DialogManager;
import com.galtenor.kxqp.ui.b.ProDialogManager;
import com.galtenor.kxqp.util.FreeFlagChecker;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrefsHelper;

import java.util.List;

class AppShortcutGridAdapter$20 implements View.OnClickListener {
    final  AppShortcutGridAdapter adapter;
    /**
     * Passed unchanged to ProDialogManager when the pro dialog is shown.
     */
    final List list;

    AppShortcutGridAdapter$20(AppShortcutGridAdapter adapter, List list) {
        this.adapter = adapter;
        this.list = list;
    }

    /**
     * Casts mContext to Activity, so the adapter's context must be an Activity here or the cast
     * throws.
     */
    final void showDenyDialog() {
        String str = adapter.mContext.getString(R.string.toast_deny_add2);
        DialogManager.getInstance(adapter.mContext).show((Activity) adapter.mContext, str, new FreeFlagChecker.FreeFlagCallback() {
            @Override
            public void onSuccess(boolean freeFlag) {
                LogUtil.debug("AppShortcutGridAdapter", "onSuccess: freeFlag=" + freeFlag + ",getmFragment=" + adapter.getmFragment());
                // A false flag leaves prefs and the fragment untouched.
                if (freeFlag) {
                    PrefsHelper.getInstance().setFreeFlag(adapter.mContext, true);
                    adapter.getmFragment().refreshData();
                    adapter.getmFragment().refreshViews();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The pro dialog takes precedence and returns, so the upgrade and deny paths are skipped
        // entirely.
        if (SwipeConfig.shouldShowProDialog(adapter.mContext)) {
            ProDialogManager.getInstance().show(adapter.mContext, list);
            return;
        }
        boolean freeFlag = PrefsHelper.getInstance().hasFreeFlag(adapter.mContext);
        LogUtil.debug("AppShortcutGridAdapter", "onSingleClick: vip=" + CyclePayUtil.getVipState(adapter.mContext, true));
        // Both conditions are needed; without a free flag, or with no upgrade needed, the deny
        // dialog is shown directly.
        if (freeFlag && CyclePayUtil.needsUpgrade(adapter.mContext, false)) {
            VipUpgradeManager.getInstance().requestUpgrade(adapter.mContext, 1, new VipUpgradeManager.UpgradeListener() {
                @Override
                public void onUpgradeSuccess() {
                    LogUtil.debug("AppShortcutGridAdapter", "onUpgradeSuccess: ");
                    adapter.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Success alone changes nothing; the free flag is set and the fragment
                            // refreshed only if isVip is true 16 ms after the callback.
                            if (CyclePayUtil.isVip(adapter.mContext)) {
                                PrefsHelper.getInstance().setFreeFlag(adapter.mContext, true);
                                adapter.getmFragment().refreshData();
                                adapter.getmFragment().refreshViews();
                            }
                        }
                    }, 16);
                }

                @Override
                public void onUpgradeFailed() {
                    // A failed upgrade falls back to the same deny dialog as the direct path, run
                    // from the handler.
                    adapter.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDenyDialog();
                        }
                    });
                }
            });
        } else {
            showDenyDialog();
        }
    }
}
