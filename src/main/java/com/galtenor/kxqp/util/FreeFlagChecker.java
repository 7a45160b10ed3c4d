package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.dialog.DialogManager;

/**
 * The answer of the deny dialog: whether the user obtained the free flag.
 */
public class FreeFlagChecker {

    public interface FreeFlagCallback {
        void onSuccess(boolean freeFlag);

        /** The dialog is done with; nothing to do by default. */
        default void onComplete() {
        }
    }

    /** The buttons of the VIP-rights dialog: open VIP (left) and close (right). */
    public interface DialogClickListener {
        void onLeftClick();

        void onCloseClick();
    }

    private static final FreeFlagChecker INSTANCE = new FreeFlagChecker();

    public static FreeFlagChecker getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The free flag of task {@code type}: granted when the user holds it; otherwise the deny
     * dialog offers the pay page, and the callback hears a refusal.
     */
    public void checkFreeFlag(Activity activity, int type, FreeFlagCallback callback) {
        if (PrefsHelper.getInstance().hasFreeFlag(activity)) {
            callback.onSuccess(true);
            return;
        }
        DialogManager.getInstance(activity).show(activity, activity.getString(R.string.stream_close_for_number), callback);
    }
}
