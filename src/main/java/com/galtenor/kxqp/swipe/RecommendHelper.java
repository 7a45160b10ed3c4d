package com.galtenor.kxqp.swipe;

import android.content.Context;

import com.galtenor.kxqp.platforms.AddPrivGameActivity;

/**
 * Keeps the recently added apps, newest first, which the add screen recommends from.
 */
public class RecommendHelper {

    private static final int MAX = 10;

    public void onAppAdded(Context context, String pkg) {
        synchronized (AddPrivGameActivity.recentAddedPkgs) {
            AddPrivGameActivity.recentAddedPkgs.remove(pkg);
            AddPrivGameActivity.recentAddedPkgs.addFirst(pkg);
            while (AddPrivGameActivity.recentAddedPkgs.size() > MAX) {
                AddPrivGameActivity.recentAddedPkgs.removeLast();
            }
        }
    }

    /** Drops the packages that are no longer installed. */
    public void refresh() {
        Context context = SwipeConfig.getContext();
        synchronized (AddPrivGameActivity.recentAddedPkgs) {
            AddPrivGameActivity.recentAddedPkgs.removeIf(p -> context.getPackageManager().getLaunchIntentForPackage(p) == null);
        }
    }
}
