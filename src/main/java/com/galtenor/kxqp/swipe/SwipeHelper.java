package com.galtenor.kxqp.swipe;

import android.content.Context;

/**
 * The swipe state stored with the app's settings; 1 means swiping is on.
 */
public class SwipeHelper {

    public static int getSwipeState() {
        Context context = SwipeConfig.getContext();
        return context == null ? 0 : context.getSharedPreferences("swipe_config", Context.MODE_PRIVATE).getInt("swipe_state", 0);
    }

    public static boolean isSwipeEnabled(int state) {
        return state == 1;
    }
}
