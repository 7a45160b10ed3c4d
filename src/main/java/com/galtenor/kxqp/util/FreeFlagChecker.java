package com.galtenor.kxqp.util;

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
}
